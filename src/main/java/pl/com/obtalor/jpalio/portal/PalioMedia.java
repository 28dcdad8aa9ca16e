/*
 * Folder element for a stored media file, carrying its raw bytes, file name, size, update date and
 * mime type id, plus a resolved mime type object that same-package code sets through setMimeType.
 * copy refreshes an existing instance from another one in place, so holders of the old reference
 * see the new data.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;

public class PalioMedia extends PalioFolderElement implements Serializable {

    private static final long serialVersionUID = 8939887241009921109L;
    private Long mimeTypeId;
    private String fileName;
    private Date lastUpdated;
    private Long docSize;
    private byte[] content;
    /**
     * Transient, so it is null after deserialization until setMimeType is called again; mimeTypeId
     * is serialized and survives.
     */
    private transient PalioMimeType mimeType;

    public PalioMedia(Long id, Long parentId, String code, String name, String description, Long mimeTypeId, String fileName, Date lastUpdated, Long docSize, byte[] content) {
        super(id, parentId, code, name, description);
        this.mimeTypeId = mimeTypeId;
        this.fileName = fileName;
        this.lastUpdated = lastUpdated;
        this.docSize = docSize;
        this.content = content;
    }

    public byte[] getContent() {
        // Returns the stored array itself, so changes made by the caller reach this object.
        return content;
    }

    void setContent(byte[] content) {
        this.content = content;
    }

    public Long getMimeTypeId() {
        return mimeTypeId;
    }

    void setMimeTypeId(Long mimeTypeId) {
        this.mimeTypeId = mimeTypeId;
    }

    public String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Long getDocSize() {
        return docSize;
    }

    void setDocSize(Long docSize) {
        this.docSize = docSize;
    }



    public PalioMimeType getMimeType() {
        return mimeType;
    }

    void setMimeType(PalioMimeType mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String getMessageName() {
        return "multimedia object " + getPresentationName();
    }

    @Override
    void copy(PalioElement<Long> element) {
        super.copy(element);
        // The content array is shared with the source, not cloned; the argument must be a
        // PalioMedia or the cast throws ClassCastException.
        this.content = ((PalioMedia)element).content;
        mimeTypeId = ((PalioMedia)element).mimeTypeId;
        mimeType = ((PalioMedia)element).mimeType;
        fileName = ((PalioMedia)element).fileName;
        lastUpdated = ((PalioMedia)element).lastUpdated;
        docSize = ((PalioMedia)element).docSize;
    }
}
