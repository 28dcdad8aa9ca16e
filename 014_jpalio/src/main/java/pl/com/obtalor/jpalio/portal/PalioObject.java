package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

/**
 * This represents and object in portal.
 * 
 * Please mind that the only host of the novus' content is the object. As such
 * object is by nature called object element.
 * 
 */
public class PalioObject extends PalioFolderElement implements Serializable {

	private static final long serialVersionUID = 8591466341061384546L;
	/**
	 * The content may be null, which is what the field starts as before the constructor assigns
	 * it.
	 */
	private String content = null;
	private boolean compression;
	/**
	 * A primitive long, so unlike the IDs in the base class it can never be null.
	 */
	private long typeId;

	/**
	 * Constructor of the element.
	 * 
	 * @param id
	 * @param parentId
	 * @param code
	 * @param name
	 * @param description
	 * @param compression
	 * @param typeId
	 * @param content
	 */
	public PalioObject(Long id, Long parentId, String code, String name,
			String description, boolean compression, long typeId, String content) {
		super(id, parentId, code, name, description);
		this.compression = compression;
		this.typeId = typeId;
		this.content = content;
	}

	/**
	 * @return the content.
	 */
	public String getContent() {
		return content;
	}

	void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the compression flag.
	 */
	public boolean isCompression() {
		return compression;
	}

	/**
	 * @return the typeId.
	 */
	public long getTypeId() {
		return typeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageName() {
		return "object " + getPresentationName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void copy(PalioElement<Long> element) {
		// Calls the base copy first so code, name and description are taken over too.
		super.copy(element);
		this.content = ((PalioObject) element).content;
		this.compression = ((PalioObject) element).compression;
		this.typeId = ((PalioObject) element).typeId;
	}
}
