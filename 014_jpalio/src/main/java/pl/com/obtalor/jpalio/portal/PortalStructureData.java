/*
 * Holds one snapshot of portal structure: elements keyed by id in TreeMaps, so iteration runs in
 * ascending id order, plus a hash set of page-privilege links and a version number. The
 * no-argument constructor uses Long.MIN_VALUE as the version. importStructure merges a delta into
 * the existing maps, and replaceStructure disposes and swaps the whole content. Both change the
 * map instances created here rather than replacing them, so views wrapped around them elsewhere
 * stay bound. It is Serializable, and the explicit serialVersionUID keeps serialized snapshots
 * compatible across builds of this class.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PortalStructureData implements Serializable {

    private static final long serialVersionUID = -3892304468993964241L;

    private final Map<Long, PalioFolder> folders = new TreeMap<Long, PalioFolder>();
    private final Map<Long, PalioObject> objects = new TreeMap<Long, PalioObject>();
    private final Map<Long, PalioPage> pages = new TreeMap<Long, PalioPage>();
    private final Map<Long, PalioMedia> media = new TreeMap<Long, PalioMedia>();
    private final Map<Long, PalioMimeType> mimeTypes = new TreeMap<Long, PalioMimeType>();
    private final Map<Long, PalioPriv> privs = new TreeMap<Long, PalioPriv>();
    private final Set<PalioPagePriv> pagesPrivs = new HashSet<PalioPagePriv>();

    private long version;

    public PortalStructureData() {
        this(Long.MIN_VALUE);
    }

    public PortalStructureData(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Map<Long, PalioFolder> getFolders() {
        return folders;
    }

    public Map<Long, PalioObject> getObjects() {
        return objects;
    }

    public Map<Long, PalioPage> getPages() {
        return pages;
    }

    public Map<Long, PalioMedia> getMedia() {
        return media;
    }

    public Map<Long, PalioMimeType> getMimeTypes() {
        return mimeTypes;
    }

    public Map<Long, PalioPriv> getPrivs() {
        return privs;
    }

    public Set<PalioPagePriv> getPagesPrivs() {
        return pagesPrivs;
    }

    /**
     * Adds new elements, modifies existing ones and removes deleted ones.
     */
    public void importStructure(PortalStructureDeltaData source, boolean dropLargeContent) {
        // The version is taken before any map changes. Puts below overwrite by id, so an updated
        // element fully replaces the stored instance.
        setVersion(source.getVersion());

        for (PalioFolder folder : source.getFolders().values()) {
            getFolders().put(folder.getId(), folder);
        }
        for (PalioObject object : source.getObjects().values()) {
            // With dropLargeContent, an element carrying content is stored as a copy with null
            // content, so only metadata is kept. Elements that arrive without content are stored
            // as they are.
            if(object.getContent() == null || !dropLargeContent){
                getObjects().put(object.getId(), object);
            } else {
                getObjects().put(object.getId(), new PalioObject(object.getId(), object.getParentId(), object.getCode(),
                        object.getName(), object.getDescription(), object.isCompression(), object.getTypeId(), null));
            }
        }

        for (PalioMimeType mimeType : source.getMimeTypes().values()) {
            getMimeTypes().put(mimeType.getId(), mimeType);
        }
        for (PalioMedia media : source.getMedia().values()) {
            if(media.getContent() == null || !dropLargeContent){
                getMedia().put(media.getId(), media);
            } else {
                getMedia().put(media.getId(), new PalioMedia(media.getId(), media.getParentId(), media.getCode(),
                        media.getName(), media.getDescription(), media.getMimeTypeId(), media.getFileName(),
                        media.getLastUpdated(), media.getDocSize(), null));
            }
        }

        for (PalioPage page : source.getPages().values()) {
            getPages().put(page.getId(), page);
        }
        for (PalioPriv priv : source.getPrivs().values()) {
            getPrivs().put(priv.getId(), priv);
        }

        // Additions run before removals, so a link present in both the added and the deleted sets
        // ends up absent.
        getPagesPrivs().addAll(source.getPagesPrivs());
        getPagesPrivs().removeAll(source.getDeletedPagesPrivs());

        // Deletions follow all puts, so an id both updated and deleted in one delta ends up
        // removed. Removed elements are not disposed here, and page or privilege objects are not
        // unlinked.
        for (Long privId : source.getDeletedPrivs()) {
            getPrivs().remove(privId);
        }
        for (Long pageId : source.getDeletedPages()) {
            getPages().remove(pageId);
        }
        for (Long mimeTypeId : source.getDeletedMimeTypes()) {
            getMimeTypes().remove(mimeTypeId);
        }
        for (Long mediaId : source.getDeletedMedia()) {
            getMedia().remove(mediaId);
        }
        for (Long objectId : source.getDeletedObjects()) {
            getObjects().remove(objectId);
        }
        for (Long folderId : source.getDeletedFolders()) {
            getFolders().remove(folderId);
        }
    }

    /**
     * Replaces current structure and data with sent structure. Stored portal version is modified to version sent in server.
     */
    public void replaceStructure(PortalStructureData source) {
        // The source version is adopted even if filling the maps below were to fail partway.
        setVersion(source.getVersion());

        // Every old element except the page-privilege links is disposed before the maps are
        // cleared, since afterwards they can no longer be reached from here.
        for (PalioFolder folder : folders.values()) {
            folder.dispose();
        }
        for (PalioObject object : objects.values()) {
            object.dispose();
        }
        for (PalioMimeType mimeType : mimeTypes.values()) {
            mimeType.dispose();
        }
        for (PalioMedia media : this.media.values()) {
            media.dispose();
        }
        for (PalioPage page : pages.values()) {
            page.dispose();
        }
        for (PalioPriv priv : privs.values()) {
            priv.dispose();
        }
        // The maps are cleared in place rather than reassigned, which the final fields also
        // require.
        folders.clear();
        objects.clear();
        media.clear();
        mimeTypes.clear();
        pages.clear();
        privs.clear();
        pagesPrivs.clear();

        // Entries are copied one by one, so this object and the source share the same element
        // instances but not the same maps.
        for (PalioFolder folder : source.getFolders().values()) {
            folders.put(folder.getId(), folder);
        }
        for (PalioObject object : source.getObjects().values()) {
            objects.put(object.getId(), object);
        }
        for (PalioMimeType mimeType : source.getMimeTypes().values()) {
            mimeTypes.put(mimeType.getId(), mimeType);
        }
        for (PalioMedia media : source.getMedia().values()) {
            this.media.put(media.getId(), media);
        }
        for (PalioPage page : source.getPages().values()) {
            pages.put(page.getId(), page);
        }
        for (PalioPriv priv : source.getPrivs().values()) {
            privs.put(priv.getId(), priv);
        }
        pagesPrivs.addAll(source.getPagesPrivs());
    }



}
