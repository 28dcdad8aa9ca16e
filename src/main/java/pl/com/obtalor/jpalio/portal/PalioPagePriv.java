package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

/**
 * This represents a link between element and priv in portal.
 * 
 * This object is always immutable and it can only be created or deleted by user.
 * Please mind this object is only a cache helper (that none of PalioPage or
 * PalioPriv is responsible for storing) and usually you want to access both
 * page and priv separately, instead of calling this object.
 * 
 */
public class PalioPagePriv implements Serializable {
	private final Long pageId;
	private final Long privId;

	/**
	 * @param pageId
	 * @param privId
	 */
	public PalioPagePriv(Long pageId, Long privId) {
		this.pageId = pageId;
		this.privId = privId;
	}

	/**
	 * @return the pageId
	 */
	public Long getPageId() {
		return pageId;
	}

	/**
	 * @return the privId
	 */
	public Long getPrivId() {
		return privId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PalioPagePriv that = (PalioPagePriv) o;

		// Both IDs are assumed non-null; a null ID makes equals and hashCode throw.
		if (!pageId.equals(that.pageId))
			return false;
		return privId.equals(that.privId);

	}

	@Override
	public int hashCode() {
		int result = pageId.hashCode();
		// Combines the two IDs the usual way, so (1, 2) and (2, 1) give different hash codes.
		result = 31 * result + privId.hashCode();
		return result;
	}
}
