package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;

/**
 * This represents a multimedia object (also called document). The multimedia
 * object is (if I understand correctly) a binary representation of something
 * which may be either saved to a file or displayed inside a browser.
 * 
 * Please mind that also this element can be placed in the folders, just like
 * pages or objects can.
 * 
 */
public class PalioMedia extends PalioFolderElement implements Serializable {

	private static final long serialVersionUID = 8939887241009921109L;
	/**
	 * The array is kept and returned as given, so changes to it by a caller show up in this
	 * object.
	 */
	private byte[] content;
	private Long mimeTypeId;
	private String fileName;
	/**
	 * The Date is stored by reference, like the other fields, and is not defensively copied.
	 */
	private Date lastUpdated;
	private Long docSize;

	/**
	 * A constructor of this class.
	 * 
	 * @param id
	 * @param parentId
	 * @param code
	 * @param name
	 * @param description
	 * @param mimeTypeId
	 * @param fileName
	 * @param lastUpdated
	 * @param docSize
	 * @param content
	 */
	public PalioMedia(Long id, Long parentId, String code, String name,
			String description, Long mimeTypeId, String fileName,
			Date lastUpdated, Long docSize, byte[] content) {
		super(id, parentId, code, name, description);
		this.mimeTypeId = mimeTypeId;
		this.fileName = fileName;
		this.lastUpdated = lastUpdated;
		this.docSize = docSize;
		this.content = content;
	}

	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}

	void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * @return the mimeTypeId
	 */
	public Long getMimeTypeId() {
		return mimeTypeId;
	}

	void setMimeTypeId(Long mimeTypeId) {
		this.mimeTypeId = mimeTypeId;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the lastUpdated
	 */
	public Date getLastUpdated() {
		return lastUpdated;
	}

	void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * @return the docSize
	 */
	public Long getDocSize() {
		return docSize;
	}

	void setDocSize(Long docSize) {
		this.docSize = docSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageName() {
		return "multimedia object " + getPresentationName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void copy(PalioElement<Long> element) {
		super.copy(element);
		// The content array is shared with the source element after copying, not duplicated.
		this.content = ((PalioMedia) element).content;
		this.mimeTypeId = ((PalioMedia) element).mimeTypeId;
		this.fileName = ((PalioMedia) element).fileName;
		this.lastUpdated = ((PalioMedia) element).lastUpdated;
		this.docSize = ((PalioMedia) element).docSize;
	}
}
