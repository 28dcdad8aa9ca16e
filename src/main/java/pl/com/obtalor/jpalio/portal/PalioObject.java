/*
 * Folder element for a stored object with String content, a compression flag, a type id, a
 * compatible value and creation and update dates. Same-package code updates it through setters or
 * by copying from another instance in place.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;

public class PalioObject extends PalioFolderElement implements Serializable {

    private static final long serialVersionUID = 8591466341061384546L;
    private String content;
    private Long compatible;
    /**
     * The Date objects are kept as given, not copied, so a caller that changes one changes this
     * object too.
     */
    private Date created;
    private Date lastUpdated;
    /**
     * compression and typeId have no setters; after construction only copy changes them.
     */
    private boolean compression;
    private long typeId;

    public PalioObject(Long id, Long parentId, String code, String name, String description, boolean compression, long typeId, String content, Long compatible, Date created, Date lastUpdated) {
        super(id, parentId, code, name, description);
        this.compression = compression;
        this.typeId = typeId;
        this.content = content;
        this.compatible = compatible;
        this.created = created;
        this.lastUpdated = lastUpdated;
    }

    public String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public boolean isCompression() {
        return compression;
    }

    public long getTypeId() {
        return typeId;
    }

    public Long getCompatible() {
        return compatible;
    }

    void setCompatible(Long compatible) {
        this.compatible = compatible;
    }

    public Date getCreated() {
        return created;
    }

    void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String getMessageName() {
        return "object " + getPresentationName();
    }

    @Override
    void copy(PalioElement<Long> element) {
        // Runs the superclass copy first, then takes each field of this class from the argument,
        // which must be a PalioObject or the cast throws ClassCastException.
        super.copy(element);
        this.content = ((PalioObject)element).content;
        this.compression = ((PalioObject)element).compression;
        this.typeId = ((PalioObject)element).typeId;
        this.compatible = ((PalioObject)element).compatible;
        this.created = ((PalioObject)element).created;
        this.lastUpdated = ((PalioObject)element).lastUpdated;
    }
}
