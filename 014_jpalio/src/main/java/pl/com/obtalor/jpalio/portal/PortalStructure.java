/*
 * Keeps a client-side cache of a portal's folders, objects, pages, media, mime types, privileges
 * and page-privilege links in step with a PortalService, and exposes it through read-only views.
 * update and performTransaction fetch either a full snapshot or a delta while holding the portal's
 * single asynchronous lock. They then pass the change to a SynchronizationHandler, which runs it
 * through synchronize. A full snapshot replaces the data, rebuilds the transient links and fires
 * one structure-changed event. A delta is merged collection by collection and fires per-element
 * created, updated and deleted events. Object and media content is fetched from the server on
 * first request and cached back into the element.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.PalioClientException;
import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.util.concurrent.SynchronizationHandler;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

public class PortalStructure {

    public static final String FOLDERS = "folders";
    public static final String OBJECTS = "objects";
    public static final String PAGES = "pages";
    public static final String MEDIA = "media";
    public static final String MIME_TYPES = "mime-types";
    public static final String PRIVS = "privs";


    /**
     * Starts at Long.MIN_VALUE, which getVersion reports as null, meaning no local copy exists
     * yet, so the first update asks the server for everything since that version.
     */
    private final PortalStructureData data = new PortalStructureData(Long.MIN_VALUE);
    /**
     * These views wrap the live maps and set of data. replaceStructure clears and refills those
     * same instances rather than swapping them, so the views stay valid and show every later
     * change without being rebuilt.
     */
    private final Map<Long, PalioFolder> unmodifiableFoldes = Collections.unmodifiableMap(data.getFolders());
    private final Map<Long, PalioObject> unmodifiableObjects = Collections.unmodifiableMap(data.getObjects());
    private final Map<Long, PalioMimeType> unmodifiableMimeTypes = Collections.unmodifiableMap(data.getMimeTypes());
    private final Map<Long, PalioMedia> unmodifiableMedia = Collections.unmodifiableMap(data.getMedia());
    private final Map<Long, PalioPage> unmodifiablePages = Collections.unmodifiableMap(data.getPages());
    private final Map<Long, PalioPriv> unmodifiablePrivs = Collections.unmodifiableMap(data.getPrivs());
    private final Set<PalioPagePriv> unmodifiablePagesPrivs = Collections.unmodifiableSet(data.getPagesPrivs());
    /**
     * Synthetic folder with all-null fields. Every folder element whose parentId is null is
     * attached here by setParentForElement.
     */
    private final PalioFolder root = new PalioFolder(null, null, null, null, null);

    private final Portal portal;
    private final PortalService portalService;

    PortalStructure(Portal portal, PortalService portalService) {
        this.portal = portal;
        this.portalService = portalService;
    }

    /**
     * Updates portal structure and data.
     */
    void update(final SynchronizationHandler synchronizationHandler) throws  PalioServerException, ClassNotFoundException, IOException {
        // The lock covers both the server round trip and the extraction. The in-memory mutation
        // itself still runs through the handler's synchronize.
        portal.getSingleAsynchronousLock().lock();
        try {
            // Asks for changes since the local version. A null wrapper leaves the structure and
            // its version untouched.
            MTOMWrapper wrapper = portalService.getStructure(data.getVersion());
            if(wrapper != null){
                handleStructureSynchronized(synchronizationHandler, MTOMUtils.extract(wrapper, PortalStructureData.class));
            }
        } finally {
            portal.getSingleAsynchronousLock().unlock();
        }
    }



    /**
     * Shared by update and performTransaction. A PortalStructureDeltaData payload is merged
     * incrementally; any other payload replaces the whole structure.
     */
    private void handleStructureSynchronized(SynchronizationHandler synchronizationHandler, final PortalStructureData source) {
        synchronizationHandler.synchronize(new Runnable() {
            public void run() {
                if (source instanceof PortalStructureDeltaData) {
                    handleDeltaStructure((PortalStructureDeltaData) source, synchronizationHandler);
                } else {
                    handleFullStructure(source, synchronizationHandler);
                }
            }
        });
    }

    private void handleFullStructure(PortalStructureData source, SynchronizationHandler synchronizationHandler) {
        // replaceStructure disposes the old elements, copies the new ones in and takes the source
        // version, so every lookup below already sees the complete new set.
        data.replaceStructure(source);

        // setup transients
        for (PalioFolder folder : data.getFolders().values()) {
            setTransients(folder, synchronizationHandler);
        }
        for (PalioObject object : data.getObjects().values()) {
            setTransients(object, synchronizationHandler);
        }
        for (PalioPage page : data.getPages().values()) {
            setTransients(page, synchronizationHandler);
        }
        for (PalioMedia media : data.getMedia().values()) {
            setTransients(media, synchronizationHandler);
        }
        for (PalioPriv priv : data.getPrivs().values()) {
            setTransients(priv, synchronizationHandler);
        }
        for (PalioPagePriv pagePriv : data.getPagesPrivs()) {
            setTransients(pagePriv, synchronizationHandler);
        }

        // A full replace fires this single event instead of per-element created or deleted events.
        portal.firePortalStructureChanged();
    }

    private void handleDeltaStructure(PortalStructureDeltaData source, SynchronizationHandler synchronizationHandler) {
        // Stale page-privilege links are removed first, while their pages and privileges are still
        // present, so both sides can be unlinked.
        handleRemovedPagesPrivs(source.getDeletedPagesPrivs());

        // Folders are merged before media, objects, pages and privileges so that their
        // setTransients calls find newly created parent folders.
        handleDeltaFolderElements(data.getFolders(), source.getFolders(), source.getDeletedFolders(),
                synchronizationHandler);
        handleDeltaFolderElements(data.getMedia(), source.getMedia(), source.getDeletedMedia(),
                synchronizationHandler);
        handleDeltaFolderElements(data.getObjects(), source.getObjects(), source.getDeletedObjects(),
                synchronizationHandler);
        handleDeltaFolderElements(data.getPages(), source.getPages(), source.getDeletedPages(),
                synchronizationHandler);
        // Mime types have no parent folder, so they go through the simpler merge, which sets no
        // transients.
        handleDeltaElements(data.getMimeTypes(), source.getMimeTypes(), source.getDeletedMimeTypes(),
                synchronizationHandler);
        handleDeltaFolderElements(data.getPrivs(), source.getPrivs(), source.getDeletedPrivs(),
                synchronizationHandler);

        // New links are added last, after pages and privileges of this delta exist, so
        // setTransients can attach them on both sides.
        handleInsertedPagesPrivs(source.getPagesPrivs(), synchronizationHandler);

        // The version advances only after every collection has been merged.
        data.setVersion(source.getVersion());
    }




    /**
     * Current cached structure version.
     *
     * @return version number or null if there is no local copy of structure
     */
    public Long getVersion() {
        // For example, a stored Long.MIN_VALUE returns null, while a stored 42 returns 42.
        return data.getVersion()==Long.MIN_VALUE ? null : data.getVersion();
    }


    /**
     * An element may match several branches. Folder elements are attached to their parent or to
     * root, pages get body and header objects resolved by id, and page-privilege links are
     * recorded on both the page and the privilege when each exists.
     */
    private void setTransients(Object element, SynchronizationHandler synchronizationHandler) {
        if (element instanceof PalioFolderElement) {
            setParentForElement((PalioFolderElement) element, synchronizationHandler);
        }

        if (element instanceof PalioPage) {
            PalioPage page = (PalioPage) element;
            page.setBody(getObjectById(page.getBodyId(), synchronizationHandler));
            page.setHeader(getObjectById(page.getHeaderId(), synchronizationHandler));
        }

        if (element instanceof PalioPagePriv) {
            PalioPagePriv pagePriv = (PalioPagePriv) element;

            PalioPage page = data.getPages().get(pagePriv.getPageId());
            if (page != null) {
                page.addPriv(pagePriv.getPrivId());
            }

            PalioPriv priv = data.getPrivs().get(pagePriv.getPrivId());
            if (priv != null) {
                priv.addPage(pagePriv.getPageId());
            }
        }
    }

    /**
     * Three phases: insert or update each delta element, then set transients and fire created for
     * the new ones, then remove deleted ids. Existing instances are kept where possible so that
     * holders of references see the changes.
     */
    private <E extends PalioFolderElement> void handleDeltaFolderElements(Map<Long, E> data, Map<Long, E> delta, Set<Long> deltaDeleted, SynchronizationHandler synchronizationHandler) {
        List<E> created = new ArrayList<E>();
        for (E newElement : delta.values()) {
            E currentElement = data.get(newElement.getId());
            // A new element is only put here; its transients wait until all new elements of this
            // map are present, so a new child whose new parent comes later in iteration still
            // finds it.
            if (currentElement == null) {
                data.put(newElement.getId(), newElement);
                created.add(newElement);
            } else {
                if(newElement instanceof PalioObject){
                    PalioObject newObject = (PalioObject)newElement;
                    // A delta without content would otherwise erase the locally cached content. A
                    // copy with the old content is built instead, and the cast to E is unchecked.
                    if(newObject.getContent() == null && ((PalioObject)currentElement).getContent()!=null){
                        newElement = (E) new PalioObject(newObject.getId(), newObject.getParentId(), newObject.getCode(),
                                newObject.getName(), newObject.getDescription(), newObject.isCompression(), newObject.getTypeId(),
                                ((PalioObject)currentElement).getContent());
                    }
                }
                if(newElement instanceof PalioMedia){
                    PalioMedia newMedia = (PalioMedia)newElement;
                    if(newMedia.getContent() == null && ((PalioMedia)currentElement).getContent()!=null){
                        newElement = (E) new PalioMedia(newMedia.getId(), newMedia.getParentId(), newMedia.getCode(),
                                newMedia.getName(), newMedia.getDescription(), newMedia.getMimeTypeId(), newMedia.getFileName(),
                                newMedia.getLastUpdated(), newMedia.getDocSize(), ((PalioMedia)currentElement).getContent());

                    }
                }
                // eq treats two null parents as the same folder, for example eq(null, null) is
                // true and eq(5L, null) is false.
                if (!eq(currentElement.getParentId(), newElement.getParentId())) {
                    // currentElement is in different folder than new one, recreate
                    portal.firePortalElementDeleted(currentElement);
                    // The old instance is disposed and replaced, so anything still holding it
                    // keeps a detached element.
                    currentElement.dispose();
                    data.put(newElement.getId(), newElement);
                    setTransients(newElement, synchronizationHandler);
                    portal.firePortalElementCreated(newElement);
                } else {
                    // same id, same folder, copy data
                    currentElement.copy(newElement);
                    setTransients(currentElement, synchronizationHandler);
                    portal.firePortalElementUpdated(currentElement);
                }
            }
        }

        for (E newElement : created) {
            setTransients(newElement, synchronizationHandler);
            portal.firePortalElementCreated(newElement);
        }

        // Ids not present locally are skipped silently. Each removed element is announced as
        // deleted before it is disposed.
        for (Long folderId : deltaDeleted) {
            E currentFolder = data.get(folderId);
            if (currentFolder != null) {
                portal.firePortalElementDeleted(currentFolder);
                currentFolder.dispose();
                data.remove(folderId);
            }
        }
    }


    /**
     * Same insert, update and delete flow as the folder variant, but with no transients, no
     * content preservation and no dispose of removed elements. A new element fires created
     * immediately.
     */
    private <E extends PalioElement<K>, K> void handleDeltaElements(Map<K, E> data, Map<K, E> delta, Set<K> deltaDeleted, SynchronizationHandler synchronizationHandler) {
        for (E newElement : delta.values()) {
            E currentElement = data.get(newElement.getId());
            if (currentElement == null) {
                data.put(newElement.getId(), newElement);
                portal.firePortalElementCreated(newElement);
            } else {
                currentElement.copy(newElement);
                portal.firePortalElementUpdated(currentElement);
            }
        }

        for (K elementId : deltaDeleted) {
            E currentElement = data.get(elementId);
            if (currentElement != null) {
                portal.firePortalElementDeleted(currentElement);
                data.remove(elementId);
            }
        }
    }


    private void handleInsertedPagesPrivs(Set<PalioPagePriv> delta, SynchronizationHandler synchronizationHandler) {
        for (PalioPagePriv element : delta) {
            // Membership uses the set's equality, so a link already known is neither re-added nor
            // re-announced.
            if (data.getPagesPrivs().contains(element)) {
                continue;
            }

            data.getPagesPrivs().add(element);

            setTransients(element, synchronizationHandler);
            portal.firePortalElementCreated(element);
        }
    }


    /**
     * Unknown links are skipped. For each known link, the page and privilege objects drop their
     * references to each other before the deleted event fires.
     */
    private void handleRemovedPagesPrivs(Set<PalioPagePriv> deltaDeleted) {
        for (PalioPagePriv element : deltaDeleted) {
            if (!data.getPagesPrivs().contains(element)) {
                continue;
            }

            data.getPagesPrivs().remove(element);

            PalioPage page = data.getPages().get(element.getPageId());
            if (page != null) {
                page.removePriv(element.getPrivId());
            }
            PalioPriv priv = data.getPrivs().get(element.getPrivId());
            if (priv != null) {
                priv.removePage(element.getPageId());
            }

            portal.firePortalElementDeleted(element);
        }
    }


    public Map<Long, PalioFolder> getFolders() {
        return unmodifiableFoldes;
    }

    public Map<Long, PalioObject> getObjects() {
        return unmodifiableObjects;
    }

    public Map<Long, PalioMedia> getMedia() {
        return unmodifiableMedia;
    }

    /**
     * Linear scan in ascending id order, since the backing map is a TreeMap. Returns the first
     * match, or null when no code matches.
     */
    public PalioObject getObjectByCode(String code) {
        for (PalioObject object : data.getObjects().values()) {
            if (object.getCode().equals(code)) {
                return object;
            }
        }
        return null;
    }

    public PalioMedia getMediaByCode(String code) {
        for (PalioMedia media : data.getMedia().values()) {
            if (media.getCode().equals(code)) {
                return media;
            }
        }
        return null;
    }

    public Map<Long, PalioMimeType> getMimeTypes() {
        return unmodifiableMimeTypes;
    }

    /**
     * Same linear scan as the code lookups, matching on mime type value and returning null when
     * nothing matches.
     */
    public PalioMimeType getMimeTypeByValue(String value) {
        for (PalioMimeType mimeType : data.getMimeTypes().values()) {
            if (mimeType.getValue().equals(value)) {
                return mimeType;
            }
        }
        return null;
    }

    public Map<Long, PalioPage> getPages() {
        return unmodifiablePages;
    }

    public Map<Long, PalioPriv> getPriv() {
        return unmodifiablePrivs;
    }

    public Set<PalioPagePriv> getPagesPrivs() {
        return unmodifiablePagesPrivs;
    }

    PortalStructureData getData() {
        return data;
    }

    public PalioFolder getRoot() {
        return root;
    }

    /**
     * A null id quietly yields null. An id with no matching object logs a PalioClientException
     * through the handler and also yields null.
     */
    private PalioObject getObjectById(Long id, SynchronizationHandler worker) {
        if (id == null) {
            return null;
        }

        PalioObject object = data.getObjects().get(id);
        if (object != null) {
            return object;
        }

        worker.logError(new PalioClientException("No object with id = " + id));
        return null;
    }

    /**
     * A parent id that is set but unknown is logged, and the element is then attached to no folder
     * at all.
     */
    private <E extends PalioFolderElement> void setParentForElement(E element, SynchronizationHandler worker) {
        Long parentId = element.getParentId();
        if (parentId != null) {
            PalioFolder parentFolder = data.getFolders().get(parentId);
            if (parentFolder != null) {
                parentFolder.addElement(element);
            } else {
                worker.logError(new PalioClientException("No folder with id = " + parentId));
            }
        } else {
            root.addElement(element);
        }
    }

    /**
     * Reads the cached content under synchronize, then fetches it from the server only on a miss
     * and stores it back. The one-element array lets the anonymous Runnables write the result.
     */
    public String getObjectContent(final Long id, final SynchronizationHandler synchronizationHandler) {
        final String[] content = {null};
        portal.getSingleAsynchronousLock().lock();
        try {
            synchronizationHandler.synchronize(new Runnable() {
                public void run() {
                    PalioObject object = data.getObjects().get(id);
                    if (object == null) {
                        return;
                    }
                    content[0] = object.getContent();
                }
            });
            // The early return still releases the lock through finally. The server call runs
            // outside synchronize but inside the lock.
            if (content[0] != null) {
                return content[0];
            } else {
                try {
                    content[0] = portalService.readObjectContent(id);
                } catch (PalioServerException e) {
                    // A server failure is logged, not thrown, and the caller gets null.
                    synchronizationHandler.logError(e);
                    return null;
                }
            }
            // The object is looked up again, because it may have been removed meanwhile. If it is
            // gone, the fetched content is still returned but not cached.
            synchronizationHandler.synchronize(new Runnable() {
                public void run() {
                    PalioObject object = data.getObjects().get(id);
                    if (object == null) {
                        return;
                    }
                    object.setContent(content[0]);
                }
            });
        } finally {
            portal.getSingleAsynchronousLock().unlock();
        }
        return content[0];
    }

    /**
     * Same cache-then-fetch flow as getObjectContent, for media bytes.
     */
    public byte[] getMediaContent(final Long id, final SynchronizationHandler synchronizationHandler) {
        final byte[][] content = {null};
        portal.getSingleAsynchronousLock().lock();
        try {
            synchronizationHandler.synchronize(new Runnable() {
                public void run() {
                    PalioMedia media = data.getMedia().get(id);
                    if (media == null) {
                        return;
                    }
                    content[0] = media.getContent();
                }
            });
            if (content[0] != null) {
                return content[0];
            } else {
                try {
                    content[0] = portalService.readMediaContent(id);
                } catch (PalioServerException e) {
                    synchronizationHandler.logError(e);
                    return null;
                }
            }
            synchronizationHandler.synchronize(new Runnable() {
                public void run() {
                    PalioMedia media = data.getMedia().get(id);
                    if (media == null) {
                        return;
                    }
                    media.setContent(content[0]);
                }
            });
        } finally {
            portal.getSingleAsynchronousLock().unlock();
        }
        return content[0];
    }

    /**
     * Only the server call is guarded by the portal lock. The local structure is not read or
     * changed.
     */
    public long getSequence(String elementType, SynchronizationHandler synchronizationHandler) throws PalioServerException {
        portal.getSingleAsynchronousLock().lock();
        try {
            return portalService.getSequence(elementType);
        } finally {
            portal.getSingleAsynchronousLock().unlock();
        }
    }

    public void performTransaction(PortalStructureDeltaData delta, SynchronizationHandler synchronizationHandler) throws PalioServerException, IOException, ClassNotFoundException {
        portal.getSingleAsynchronousLock().lock();
        try {
            // The server applies the delta and returns the structure changes since this version.
            // These may include the delta's own effects, which are merged like any other update.
            delta.setSinceVersion(data.getVersion());
System.out.println(delta.getObjects().size());
            MTOMWrapper wrapper = portalService.performTransactionAndGetStructure(MTOMUtils.wrap(delta, PortalStructureDeltaData.class), data.getVersion());
            // A null wrapper means nothing is merged locally and the version stays as it is.
            if(wrapper == null){
                return;
            } else {
                handleStructureSynchronized(synchronizationHandler, MTOMUtils.extract(wrapper, PortalStructureData.class));
            }
        } finally {
            portal.getSingleAsynchronousLock().unlock();
        }
    }

    /**
     * Null-safe Long equality. Two nulls are equal, and a null never equals a value.
     */
    private static boolean eq(Long a, Long b) {
        return a != null ? a.equals(b) : b == null;
    }

}
