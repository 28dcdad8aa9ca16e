/*
 * Bundles four maps of edition states keyed by Long id, one each for types, objects, pages and
 * privs, so they can be passed and serialized as one value.
 */
package pl.com.obtalor.jpalio.portal.versionControl;

import java.io.Serializable;
import java.util.Map;

public class VersionControlState implements Serializable {
    private static final long serialVersionUID = -8604047464787910363L;

    private final Map<Long, ObjectEditionState> objects;
    private final Map<Long, ObjectEditionState> pages;
    private final Map<Long, ObjectEditionState> types;
    private final Map<Long, ObjectEditionState> privs;

    public VersionControlState(final Map<Long, ObjectEditionState> types,
                               final Map<Long, ObjectEditionState> objects,
                               final Map<Long, ObjectEditionState> pages,
                               final Map<Long, ObjectEditionState> privs) {
        // The maps are stored as passed and the getters return the same instances, so changes made
        // through either side are shared; the argument order is types, objects, pages, privs.
        this.types = types;
        this.objects = objects;
        this.pages = pages;
        this.privs = privs;
    }

    // ****** GETTERY ********

    public Map<Long, ObjectEditionState> getObjects() {
        return objects;
    }

    public Map<Long, ObjectEditionState> getPages() {
        return pages;
    }

    public Map<Long, ObjectEditionState> getTypes() {
        return types;
    }

    public Map<Long, ObjectEditionState> getPrivs() {
        return privs;
    }
}
