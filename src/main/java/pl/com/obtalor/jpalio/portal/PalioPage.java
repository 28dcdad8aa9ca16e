/*
 * Folder page that refers to a body object, a header object and a mime type by id, and can hold
 * the resolved objects in transient fields that same-package code fills through setters. It also
 * keeps a lazily created sorted set of privilege ids, changed by addPriv and removePriv and
 * exposed read-only through getPrivs. copy refreshes an existing page from another one in place.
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
     * The resolved objects and both privilege sets are transient: after deserialization they are
     * null, and the sets are created again on first use.
     */
    private transient PalioObject body;
    private transient PalioObject header;
    private transient PalioMimeType mimeType;
    private transient Set<Long> privs;
    private transient Set<Long> unmodifiablePrivs;

    public PalioPage(Long id, Long parentId, String code, String name, Long bodyId, Long headerId, Long mimeTypeId, boolean protection, boolean noChecksum, boolean binary, boolean requireUniqueId, boolean langCategoryPage, Date created, Date lastUpdated) {
        // Pages pass no description to the superclass.
        super(id, parentId, code, name, null);
        this.bodyId = bodyId;
        this.headerId = headerId;
        this.mimeTypeId = mimeTypeId;
        this.protection = protection;
        this.noChecksum = noChecksum;
        this.binary = binary;
        this.requireUniqueId = requireUniqueId;
        // The langCategoryPage argument is stored in langCategoryCode.
        this.langCategoryCode = langCategoryPage;
        this.created = created;
        this.lastUpdated = lastUpdated;
    }

    void setBody(PalioObject body) {
        this.body = body;
    }

    public PalioObject getBody() {
        return body;
    }

    public PalioObject getHeader() {
        return header;
    }

    void setHeader(PalioObject header) {
        this.header = header;
    }

    void addPriv(Long privId) {
        if (privs == null) {
            // TreeSet keeps ids in ascending order and ignores duplicates; a null id throws
            // NullPointerException.
            privs = new TreeSet<Long>();
        }
        privs.add(privId);
    }

    void removePriv(Long privId) {
        // Does nothing if the set was never created by addPriv or getPrivs.
        if (privs != null) {
            privs.remove(privId);
        }
    }

    @Override
    public String getMessageName() {
        return "page " + getPresentationName();
    }

    @Override
    void copy(PalioElement<Long> element) {
        // Privilege ids are not copied, so this page keeps its own set; the argument must be a
        // PalioPage.
        super.copy(element);
        this.bodyId = ((PalioPage)element).bodyId;
        this.body = ((PalioPage)element).body;
        this.headerId = ((PalioPage)element).headerId;
        this.header = ((PalioPage)element).header;
        this.mimeTypeId = ((PalioPage)element).mimeTypeId;
        this.mimeType = ((PalioPage)element).mimeType;
        this.protection = ((PalioPage)element).protection;
        this.noChecksum = ((PalioPage)element).noChecksum;
        this.binary = ((PalioPage)element).binary;
        this.requireUniqueId = ((PalioPage)element).requireUniqueId;
        this.langCategoryCode = ((PalioPage)element).langCategoryCode;
        this.created = ((PalioPage)element).created;
        this.lastUpdated = ((PalioPage)element).lastUpdated;
    }



    public Long getBodyId() {
        return bodyId;
    }

    void setMimeType(PalioMimeType mimeType) {
        this.mimeType = mimeType;
    }

    public PalioMimeType getMimeType() {
        return mimeType;
    }

    public Date getCreated() {
        return created;
    }

    public Long getHeaderId() {
        return headerId;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public Long getMimeTypeId() {
        return mimeTypeId;
    }

    public boolean isNoChecksum() {
        return noChecksum;
    }

    public boolean isRequireUniqueId() {
        return requireUniqueId;
    }

    public boolean isBinary() {
        return binary;
    }

    public boolean isProtection() {
        return protection;
    }

    public boolean isLangCategoryCode() {
        return langCategoryCode;
    }

    public Set<Long> getPrivs() {
        // Creating the set here ties the cached view to the same set that addPriv fills later.
        if (privs == null) {
            privs = new TreeSet<Long>();
        }
        // The view is made once over the live set, so ids added or removed later show through it,
        // while callers cannot change it.
        if (unmodifiablePrivs == null) {
            unmodifiablePrivs = Collections.unmodifiableSet(privs);
        }
        return unmodifiablePrivs;
    }
}
