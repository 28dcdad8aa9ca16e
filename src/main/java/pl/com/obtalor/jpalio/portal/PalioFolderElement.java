package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

/**
 * This represents a single folder element. The element can be either any
 * element besides folder, or indeed a folder.
 * 
 * 
 */
public abstract class PalioFolderElement extends PalioElement<Long> implements Serializable{

	private static final long serialVersionUID = 2506859489853789340L;
	private Long parentId;
	private String code;
	private String name;
	private String description;
	/**
	 * Transient, so the link to the parent is lost on serialization while parentId is kept.
	 */
	private transient PalioFolder parent;

	/**
	 * Protected constructor for the folder element.
	 * 
	 * @param id
	 */
	protected PalioFolderElement(Long id, Long parentId, String code,
			String name, String description) {
		super(id);
		this.parentId = parentId;
		this.code = code;
		this.name = name;
		this.description = description;
	}

	/**
	 * @return the parentId (can be {@code null} if folder element is a root
	 *         element).
	 */
	public Long getParentId() {
		return parentId;
	}

	/**
	 * Keeps both sides of the link in step: the element leaves its old folder's children, records
	 * the new parent's ID and joins its children.
	 */
	void setParent(PalioFolder parent) {
		// The identity check stops the recursion between setParent, addElement and removeElement.
		if (this.parent == parent)
			return;
		if (this.parent != null)
			this.parent.removeElement(this);
		this.parent = parent;
		this.parentId = parent != null ? parent.getId() : null;
		if (this.parent != null)
			this.parent.addElement(this);
	}

	/**
	 * Detaches the element from its parent.
	 */
	void dispose() {
		// Calls setParent with null, which also clears parentId.
		setParent(null);
	}

	/**
	 * @return the parent.
	 */
	public PalioFolder getParent() {
		return parent;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the code (including folders' prefix)
	 */
	public String getFullCode() {
		return code;
	}

	/**
	 * @return folder code, that is code including any prefixes by folders in
	 *         whose hierarchy the folder element is.
	 */
	public String getPackageCode() {
		// A code with no dot, or starting with its only dot, has no package, so ".a" gives an
		// empty string; a null code throws here.
		int lastIndexOfDot = code.lastIndexOf(".");
		if (lastIndexOfDot <= 0)
			return "";
		return code.substring(0, lastIndexOfDot);
	}

	/**
	 * @return simple code, that is code excluding any prefixes by folders in
	 *         whose hierarchy the folder element is.
	 */
	public String getSimpleCode() {
		// For "a.b.c" this gives "c"; a trailing dot gives an empty string and a code without dots
		// is returned whole.
		int lastIndexOfDot = code.lastIndexOf(".");
		if (lastIndexOfDot == -1)
			return code;
		if (lastIndexOfDot == (code.length() - 1))
			return "";
		return code.substring(lastIndexOfDot + 1);
	}

	void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return presentation name.
	 */
	@Override
	public String getPresentationName() {
		// Without a code only the name is shown; otherwise the result looks like "a.b (Name)".
		if (code == null)
			return getName();
		return getFullCode() + " (" + getName() + ")";
	}

	@Override
	void copy(PalioElement<Long> element) {
		// The ID and parent link are not copied, so the element keeps its place in the tree.
		this.code = ((PalioFolderElement) element).code;
		this.name = ((PalioFolderElement) element).name;
		this.description = ((PalioFolderElement) element).description;
	}
}
