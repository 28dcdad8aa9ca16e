/*
 * Models a page as a folder element holding ids of its body and header objects, a MIME type id,
 * several flags and two dates, plus transient links to the resolved body and header objects and a
 * set of priv ids. Package code fills these links through setBody, setHeader, addPriv and
 * removePriv. copy overwrites every field from another page except the privs, and getPrivs exposes
 * the priv ids read-only.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class PalioPage extends PalioFolderElement implements Serializable {
	private static final long serialVersionUID = -3413608933063000635L;

	private Long bodyId;
	private Long headerId;
	private Long mimeTypeId;
	private boolean protection;
	private boolean noChecksum;
	private boolean binary;
	private boolean requireUniqueId;
	private boolean langCategoryCode;
	private Date created;
	private Date lastUpdated;
	/**
	 * body and header are transient, so after deserialization they are null until set again, while
	 * bodyId and headerId survive.
	 */
	private transient PalioObject body;
	private transient PalioObject header;
	/**
	 * Created on first use; as a TreeSet it keeps ids in ascending order and holds each id once,
	 * so adding an id twice leaves one entry.
	 */
	private transient Set<Long> privs;
	private transient Set<Long> unmodifiablePrivs;

	/**
	 * Constructor of the page.
	 */
	public PalioPage(Long id, Long parentId, String code, String name,
			Long bodyId, Long headerId, Long mimeTypeId, boolean protection,
			boolean noChecksum, boolean binary, boolean requireUniqueId,
			boolean langCategoryPage, Date created, Date lastUpdated) {
		// Pages get no description from this constructor; the langCategoryPage argument is stored
		// in langCategoryCode.
		super(id, parentId, code, name, null);
		this.bodyId = bodyId;
		this.headerId = headerId;
		this.mimeTypeId = mimeTypeId;
		this.protection = protection;
		this.noChecksum = noChecksum;
		this.binary = binary;
		this.requireUniqueId = requireUniqueId;
		this.langCategoryCode = langCategoryPage;
		this.created = created;
		this.lastUpdated = lastUpdated;
	}

	void setBody(PalioObject body) {
		this.body = body;
	}

	/**
	 * @return the body
	 */
	public PalioObject getBody() {
		return body;
	}

	/**
	 * @return the header
	 */
	public PalioObject getHeader() {
		return header;
	}

	void setHeader(PalioObject header) {
		this.header = header;
	}

	void addPriv(Long privId) {
		if (privs == null)
			privs = new TreeSet<Long>();
		privs.add(privId);
	}

	void removePriv(Long privId) {
		// A page that never received a priv has no set, so there is nothing to remove.
		if (privs == null)
			return;
		privs.remove(privId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageName() {
		return "page " + getPresentationName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void copy(PalioElement<Long> element) {
		// The casts throw ClassCastException unless element is a PalioPage; privs are not copied,
		// so the page keeps its own priv links.
		super.copy(element);
		this.bodyId = ((PalioPage) element).bodyId;
		this.body = ((PalioPage) element).body;
		this.headerId = ((PalioPage) element).headerId;
		this.header = ((PalioPage) element).header;
		this.mimeTypeId = ((PalioPage) element).mimeTypeId;
		this.protection = ((PalioPage) element).protection;
		this.noChecksum = ((PalioPage) element).noChecksum;
		this.binary = ((PalioPage) element).binary;
		this.requireUniqueId = ((PalioPage) element).requireUniqueId;
		this.langCategoryCode = ((PalioPage) element).langCategoryCode;
		this.created = ((PalioPage) element).created;
		this.lastUpdated = ((PalioPage) element).lastUpdated;
	}

	/**
	 * @return the bodyId
	 */
	public Long getBodyId() {
		return bodyId;
	}

	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * @return the headerId
	 */
	public Long getHeaderId() {
		return headerId;
	}

	/**
	 * @return the lastUpdated
	 */
	public Date getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * @return the mimeTypeId
	 */
	public Long getMimeTypeId() {
		return mimeTypeId;
	}

	/**
	 * @return the noChecksum
	 */
	public boolean isNoChecksum() {
		return noChecksum;
	}

	/**
	 * @return the requireUniqueId
	 */
	public boolean isRequireUniqueId() {
		return requireUniqueId;
	}

	/**
	 * @return the binary
	 */
	public boolean isBinary() {
		return binary;
	}

	/**
	 * @return the protection
	 */
	public boolean isProtection() {
		return protection;
	}

	/**
	 * @return the langCategoryCode
	 */
	public boolean isLangCategoryCode() {
		return langCategoryCode;
	}

	/**
	 * @return the privs referencing this page.
	 */
	public Set<Long> getPrivs() {
		if (privs == null)
			privs = new TreeSet<Long>();
		// The view wraps the same set that addPriv and removePriv change, and that set is never
		// replaced once created, so later changes show through a view returned earlier.
		if (unmodifiablePrivs == null)
			unmodifiablePrivs = Collections.unmodifiableSet(privs);
		return unmodifiablePrivs;
	}

}
