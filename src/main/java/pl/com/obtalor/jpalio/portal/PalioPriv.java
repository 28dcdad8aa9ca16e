/*
 * Represents a privilege as a folder element. It also keeps a transient, lazily created sorted set
 * of ids of the pages linked to it. addPage and removePage change this set, and getPages reads it.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class PalioPriv extends PalioFolderElement implements Serializable {

	private transient Set<Long> pages;
	private transient Set<Long> unmodifiablePages;

	/**
	 * Constructor of the privilege.
	 * 
	 * @param id
	 */
	public PalioPriv(Long id, Long parentId, String code, String name,
			String description) {
		super(id, parentId, code, name, description);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageName() {
		return "priviledge " + getPresentationName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void copy(PalioElement<Long> element) {
		super.copy(element);
	}

	void addPage(Long pageId) {
		if (pages == null)
			pages = new TreeSet<Long>();
		pages.add(pageId);
	}

	void removePage(Long pageId) {
		if (pages == null)
			return;
		pages.remove(pageId);
	}

	/**
	 * @return the pages (that consists of this privilage), can be empty.
	 */
	public Set<Long> getPages() {
		if (pages == null)
			pages = new TreeSet<Long>();
		// The view wraps the same set that addPage changes, so later additions show through it.
		// Since the set is transient, it is empty again after deserialization.
		if (unmodifiablePages == null)
			unmodifiablePages = Collections.unmodifiableSet(pages);
		return unmodifiablePages;
	}

}
