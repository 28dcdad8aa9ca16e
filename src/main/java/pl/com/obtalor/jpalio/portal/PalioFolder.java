package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * PalioFolder is a folder in portal's folder structure.
 * 
 * Portal folders can have other folders or folder elements under them. The
 * folders are always equivalent to a package in Java.
 * 
 * 
 */
public class PalioFolder extends PalioFolderElement implements Serializable{
	private static final long serialVersionUID = 1414375993373796182L;
	/**
	 * Transient, so after deserialization both lists come back null and the folder has no children
	 * until they are rebuilt.
	 */
	private transient List<PalioFolderElement> children = null;
	/**
	 * Kept as an unmodifiable view over children so callers see updates but cannot change the
	 * list.
	 */
	private transient List<PalioFolderElement> unmodifiableChildren = Collections
			.emptyList();

	/**
	 * Constructor of the folder.
	 */
	public PalioFolder(Long id, Long parentId, String code, String name,
			String description) {
		super(id, parentId, code, name, description);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFullCode() {
		// A folder without a code yields an empty full code, and ancestors without a code are
		// skipped rather than adding empty segments.
		if (getCode() == null)
			return "";
		PalioFolder folder = this;
		String fullCode = getCode();
		while (folder.getParent() != null) {
			folder = folder.getParent();
			if (folder.getCode() == null)
				continue;
			// Builds from the leaf upwards, so parent "a" and grandparent "x" around code "b" give
			// "x.a.b".
			fullCode = folder.getCode() + "." + fullCode;
		}
		return fullCode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPackageCode() {
		if (getParent() == null)
			return "";
		// The package of a folder is the full code of its parent, which makes it empty for a root
		// folder.
		return getParent().getFullCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSimpleCode() {
		return getCode() != null ? getCode() : "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void dispose() {
		super.dispose();
		children = null;
		unmodifiableChildren = Collections.emptyList();
	}

	/**
	 * Adding an element sets its parent, and setParent in turn calls addElement; the contains
	 * check ends that mutual call.
	 */
	void addElement(PalioFolderElement folder) {
		if (children == null) {
			children = new LinkedList<PalioFolderElement>();
			unmodifiableChildren = Collections.unmodifiableList(children);
		}
		if (children.contains(folder))
			return;
		children.add(folder);
		folder.setParent(this);
	}

	/**
	 * The list is dropped once empty so an emptied folder behaves like one that never had
	 * children.
	 */
	void removeElement(PalioFolderElement folder) {
		if (children == null || !children.contains(folder))
			return;
		children.remove(folder);
		if (children.isEmpty()) {
			children = null;
			unmodifiableChildren = Collections.emptyList();
		}
		// Cleared after removal; setParent calls back into removeElement, which returns early
		// because the element is already gone.
		folder.setParent(null);
	}

	/**
	 * @return the children (that is elements and all folders under this
	 *         folder).
	 */
	public List<PalioFolderElement> getChildren() {
		if (unmodifiableChildren == null) // this looks like a bug, but the
			// object is serialized
			unmodifiableChildren = Collections.emptyList();
		return unmodifiableChildren;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageName() {
		return "folder " + getPresentationName();
	}

}
