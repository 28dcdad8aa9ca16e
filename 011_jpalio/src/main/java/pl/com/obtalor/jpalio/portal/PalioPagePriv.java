/*
 * Immutable pair that links a page id to a privilege id, with value equality on both ids, so pairs
 * can be compared, hashed and serialized.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;

public class PalioPagePriv implements Serializable {

    private static final long serialVersionUID = 4001359715265340274L;
    private final Long pageId;
    private final Long privId;

    public PalioPagePriv(Long pageId, Long privId) {
        this.pageId = pageId;
        this.privId = privId;
    }

    public Long getPageId() {
        return pageId;
    }

    public Long getPrivId() {
        return privId;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final PalioPagePriv that = (PalioPagePriv) o;

        return pageId.equals(that.pageId) && privId.equals(that.privId);

    }

    /**
     * Both ids must be non-null, here as in equals. For example, pageId 2 and privId 5 give 31 * 2
     * + 5 = 67, since a small Long hashes to its own value.
     */
    public int hashCode() {
        int result;
        result = pageId.hashCode();
        result = 31 * result + privId.hashCode();
        return result;
    }
}
