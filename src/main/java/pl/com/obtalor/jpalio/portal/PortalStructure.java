package pl.com.obtalor.jpalio.portal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.obtalor.jpalio.PalioClientException;
import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.util.concurrent.AsynchronousService;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;

/**
 * <p>Representation of structure part structure.</p> 
 * 
 * <p>
 * Represents a copy of part of system database on the client side.
 * It's recommended that all portal elements operations go through this class.
 * They should be queried from this object rather than getting them from {@link CriteriaResult}.
 * Because portal structure runs its database synchronization, elements returned by criteria
 * queries might be outdated. 
 * </p>
 */
public class PortalStructure
{
	public static final String FOLDERS 			= "folders";
	public static final String OBJECTS 			= "objects";
	public static final String PAGES 			= "pages";
	public static final String MEDIA 			= "media";
	public static final String MIME_TYPES 		= "mime-types";
	public static final String PRIVS 			= "privs";
	
    // interfaces exposed to client
    private final PortalStructureData data = new PortalStructureData(Long.MIN_VALUE);
    
    /**
     * The views wrap the live maps of data, so clients see every later change; replaceStructure()
     * clears and refills these same map instances, never swapping them, so the views stay valid.
     */
    private final Map<Long, PalioFolder> unmodifiableFoldes = Collections.unmodifiableMap(data.getFolders());
    private final Map<Long, PalioObject> unmodifiableObjects = Collections.unmodifiableMap(data.getObjects());
    private final Map<Long, PalioMimeType> unmodifiableMimeTypes = Collections.unmodifiableMap(data.getMimeTypes());
    private final Map<String, PalioGlobalParam> unmodifiableGlobalParams = Collections.unmodifiableMap(data.getGlobalParams());
    private final Map<Long, PalioMedia> unmodifiableMedia = Collections.unmodifiableMap(data.getMedia());
    private final Map<Long, PalioPage> unmodifiablePages = Collections.unmodifiableMap(data.getPages());
    private final Map<Long, PalioPriv> unmodifiablePrivs = Collections.unmodifiableMap(data.getPrivs());
    private final Set<PalioPagePriv> unmodifiablePagesPrivs = Collections.unmodifiableSet(data.getPagesPrivs());
	
    /**
     * Synthetic folder with no id; elements whose parent id is null are attached here by
     * setParentForElement.
     */
    private final PalioFolder root = new PalioFolder(null, null, null, null, null);

    private final Portal portal;
    private final PortalService portalService;
    
    PortalStructure(Portal portal, PortalService palioService)
    {
    	this.portal = portal;
    	this.portalService = palioService;
    }
        
    /**
     * Runs synchronization of structure with database.
     * @throws PalioServerException 
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    void update(AsynchronousService service) throws PalioServerException, ClassNotFoundException, IOException
    {
		// Version read under the lock; it is compared after the remote call to detect a concurrent
		// update.
		long currentVersion;

		// inner lock while checking version
		portal.getSingleAsynchronousLock().lock();
		try
		{
			currentVersion = data.getVersion();
		}
		finally
		{
			portal.getSingleAsynchronousLock().unlock();
		}
    	
    	// do ws call outside outer lock
		MTOMWrapper wrapper = portalService.getStructure(data.getVersion());
		
    	// A null wrapper means the server has nothing to send, so the structure and version stay
    	// unchanged.
    	if(wrapper == null)
    	{
    		return;
    	}
    	
		// re acquire inner lock
		portal.getSingleAsynchronousLock().lock();
		try
		{
			// if version changed in the meantime return without updating structure
	    	if(data.getVersion() != currentVersion)
	    	{
	    		return;
	    	}
	    	
	    	handleStructureSynchronized(service, MTOMUtils.extract(wrapper, PortalStructureData.class), null);
		}
		finally
		{
			portal.getSingleAsynchronousLock().unlock();
		}
    }
    
	/**
	 * Handles fetched structure.
	 * As action will be run in asynchronous thread,  
	 * {@code optionalMyTransaction} element can be overloaded by other transactions.
	 * @param source Fetched structure 
	 * @param optionalMyTransaction Transaction or null
	 */
	private void handleStructureSynchronized(final AsynchronousService service, final PortalStructureData source, final PortalStructureDeltaData optionalMyTransaction) 
	{
		// All structure mutation runs inside runSynchronized, so the maps are only modified from
		// one context while listeners are notified.
		service.runSynchronized(new Runnable()
		{
			@Override
			public void run()
			{
				// The server may answer with either a full snapshot or a delta; only a delta
				// carries deletion sets, so the two need different handling.
				if(source instanceof PortalStructureDeltaData)
				{
					handleDeltaStructure((PortalStructureDeltaData) source, service, optionalMyTransaction);
				}
				else
				{
					handleFullStructure(source, service);
				}
			}
		});
	}

	private void handleFullStructure(PortalStructureData source, AsynchronousService service)
	{
    	// Disposes and replaces all elements, so references clients held to old elements become
    	// stale and must be looked up again.
    	data.replaceStructure(source);
    	
    	// Folders go in before other elements because setTransients looks parents up in
    	// data.getFolders(); every map is filled by replaceStructure before links are resolved.
    	for(final PalioFolder folder : data.getFolders().values())
    	{
    		setTransients(folder, service);
    	}
    	for(final PalioObject object : data.getObjects().values())
    	{
    		setTransients(object, service);
    	}
    	for(final PalioPage page : data.getPages().values())
    	{
    		setTransients(page, service);
    	}
    	for(final PalioMedia media : data.getMedia().values())
    	{
    		setTransients(media, service);
    	}
    	for(final PalioPriv priv : data.getPrivs().values())
    	{
    		setTransients(priv, service);
    	}
    	// Page-priv links are resolved last, after pages and privs exist, so both sides of each
    	// link can be found.
    	for(final PalioPagePriv pagePriv : data.getPagesPrivs())
    	{
    		setTransients(pagePriv, service);
    	}
    	
    	portal.firePortalStructureChanged();
	}
	
	/**
	 * handles delta structure.
	 * {@code myTransaction} element is in case where previous transaction fetching optimization is enabled
	 * this element allows to preserve already fetched data and prevent refresh for that data throught transaction result
	 * @param myTransaction
	 */
	private void handleDeltaStructure(PortalStructureDeltaData source, AsynchronousService service, PortalStructureDeltaData myTransaction)
    {
		// Removals come first so a link re-added in the same delta ends up present after
		// handleInsertedPagesPrivs.
		handleRemovedPagesPrivs(source.getDeletedPagesPrivs());
		// Folders are merged before media, objects and pages so that new children find their
		// parent folder in setParentForElement.
		handleDeltaFolderElements(data.getFolders(), source.getFolders(), source.getDeletedFolders(), null, service);
		
		// Mime types are merged before pages and media, which resolve them by id in setTransients.
		handleDeltaElements(data.getMimeTypes(), source.getMimeTypes(), source.getDeletedMimeTypes(), service);
		
		// For media and objects sent in our own transaction, content already held locally is kept
		// if the server reply omits it.
		handleDeltaFolderElements(data.getMedia(), source.getMedia(), source.getDeletedMedia(), 
			myTransaction != null ? myTransaction.getMedia().keySet() : null, service);
		
		handleDeltaFolderElements(data.getObjects(), source.getObjects(), source.getDeletedObjects(), 
				myTransaction != null ? myTransaction.getObjects().keySet() : null, service);
		
		// Pages come after objects because setTransients links a page to its body and header
		// objects by id.
		handleDeltaFolderElements(data.getPages(), source.getPages(), source.getDeletedPages(), null, service);
		
		handleDeltaElements(data.getGlobalParams(), source.getGlobalParams(), source.getDeletedGlobalParams(), service);
		
		handleDeltaFolderElements(data.getPrivs(), source.getPrivs(), source.getDeletedPrivs(), null, service);
		
		handleInsertedPagesPrivs(source.getPagesPrivs(), service);
		// The version is stored only after all parts are applied; update() compares against it to
		// reject stale replies.
		data.setVersion(source.getVersion());
    }

    public Long getVersion() 
	{
		// Null means no structure has been loaded yet.
		return data.getVersion() != Long.MIN_VALUE ? data.getVersion() : null;
	}

	/**
     * Sets parent in folder of inserted elements such as 
     * folder elements, pages or objects (by body id and header id).
     * @param element New element
     */
    private void setTransients(Object element, AsynchronousService service) 
    {
    	if(element instanceof PalioFolderElement)
    	{
			setParentForElement((PalioFolderElement) element, service);
    	}
    	if(element instanceof PalioPage)
    	{
    		PalioPage page = (PalioPage) element;
    		
    		// A null id gives null without logging; an unknown id logs an error and also gives
    		// null.
    		page.setBody(getObjectById(page.getBodyId(), service));
    		page.setHeader(getObjectById(page.getHeaderId(), service));
    		page.setMimeType(getMimeTypeById(page.getMimeTypeId(), service));
    	}
    	if(element instanceof PalioMedia)
    	{
    		PalioMedia media = (PalioMedia) element;
    		
    		media.setMimeType(getMimeTypeById(media.getMimeTypeId(), service));
    	}
    	if(element instanceof PalioPagePriv)
    	{
    		PalioPagePriv pagePriv = (PalioPagePriv) element;
    		
    		PalioPage page = data.getPages().get(pagePriv.getPageId());
    		// Either side of a page-priv link may be missing locally; each side is updated only if
    		// present.
    		if(page != null)
    		{
        		page.addPriv(pagePriv.getPrivId());
    		}
    		PalioPriv priv = data.getPrivs().get(pagePriv.getPrivId());
    		if(priv != null)
    		{
    			priv.addPage(pagePriv.getPageId());
    		}
    	}
    }

    /**
     * Inserts a new or cleans existing folder elements list for given set of delta data.
     * 
     * @param data Previous data (will be modified by including delta data).
     * @param delta Delta data
     * @param deltaDeleted Deleted elements
     */
    private <E extends PalioFolderElement> void handleDeltaFolderElements(Map<Long, E> data, Map<Long, E> delta, Set<Long> deltaDeleted, Set<Long> saveContentOfElements, AsynchronousService service)
    {
	    // content of contentful objects might be final fields if they are not requested. wrap and replace
		List<E> created = new ArrayList<E>();
		for(E newElement : delta.values())
		{
			E currentElement = data.get(newElement.getId());
			if(currentElement == null)
			{
				data.put(newElement.getId(), newElement);
				created.add(newElement);
				continue;
			}
			// Content is restored only when the new copy lacks it and the old one has it; the
			// element is rebuilt through its constructor rather than set.
			if(saveContentOfElements != null && saveContentOfElements.contains(newElement.getId()))
			{
				if(newElement instanceof PalioObject)
				{
					PalioObject newObject = (PalioObject) newElement;
					if(newObject.getContent() == null && ((PalioObject) currentElement).getContent() != null)
					{
						newElement = (E) new PalioObject(newObject.getId(), newObject.getParentId(), newObject.getCode(), newObject.getName(), newObject.getDescription(), newObject.isCompression(), newObject.getTypeId(), ((PalioObject) currentElement).getContent(), ((PalioObject) newElement).getCompatible(), ((PalioObject) newElement).getCreated(), ((PalioObject) newElement).getLastUpdated());
					}
				}
				if(newElement instanceof PalioMedia)
				{
					PalioMedia newMedia = (PalioMedia) newElement;
					if(newMedia.getContent() == null && ((PalioMedia) currentElement).getContent() != null)
					{
						newElement = (E) new PalioMedia(newMedia.getId(), newMedia.getParentId(), newMedia.getCode(), newMedia.getName(), newMedia.getDescription(), newMedia.getMimeTypeId(), newMedia.getFileName(), newMedia.getLastUpdated(), newMedia.getDocSize(), ((PalioMedia) currentElement).getContent());
					}
				}
			}
			// A move to another folder is handled as delete plus create, so listeners and parent
			// folders see the element leave the old folder and join the new one.
			if(!eq(currentElement.getParentId(), newElement.getParentId()))
			{
				portal.firePortalElementDeleted(currentElement);
				// A moved folder's children move to its new copy before the old one is disposed.
				for(PalioFolderElement child : currentElement instanceof PalioFolder ? ((PalioFolder) currentElement).getChildren().toArray(new PalioFolderElement[0]) : new PalioFolderElement[0])
				{
					((PalioFolder) newElement).addElement(child);
				}
				currentElement.dispose();
				data.put(newElement.getId(), newElement);
				created.add(newElement);
				continue;
			}
			// Same parent: the existing instance is updated in place, so client references stay
			// valid.
			currentElement.copy(newElement);
			setTransients(currentElement, service);
			portal.firePortalElementUpdated(currentElement);
		}
		for(E element : created)
		{
			setTransients(element, service);
			portal.firePortalElementCreated(element);
		}
        // Deleted ids not present locally are ignored, so a repeated deletion is harmless.
        for(Long folderId : deltaDeleted)
        {
			E currentFolder = data.get(folderId);
			if(currentFolder != null)
			{
				portal.firePortalElementDeleted(currentFolder);
				currentFolder.dispose();
				data.remove(folderId);
			}
        }
    }

    /**
     * Inserts a new or cleans existing non folder elements list for given set of delta data.
     * 
     * @param data Previous data (will be modified by including delta data).
     * @param delta Delta data
     * @param deltaDeleted Deleted elements
     */
    private <E extends PalioElement<K>, K> void handleDeltaElements(Map<K, E> data, Map<K, E> delta, Set<K> deltaDeleted, AsynchronousService service)
    {
		// Mime types and global params have no parent folder, so there is no move case and no
		// setTransients call.
		for(E element : delta.values())
		{
			E currentElement = data.get(element.getId());
			if(currentElement == null)
			{
				data.put(element.getId(), element);
				portal.firePortalElementCreated(element);
				continue;
			}
			currentElement.copy(element);
			portal.firePortalElementUpdated(currentElement);
		}
        for(K folderId : deltaDeleted)
        {
        	E currentElement = data.get(folderId);
			if(currentElement != null)
			{
				portal.firePortalElementDeleted(currentElement);
				data.remove(folderId);
			}
        }
    }

    private void handleInsertedPagesPrivs(Set<PalioPagePriv> delta, AsynchronousService service)
    {
		for(PalioPagePriv element : delta)
		{
			// Relies on PalioPagePriv equality; a link already present is not added or announced
			// twice.
			if(data.getPagesPrivs().contains(element))
			{
				continue;
			}
			data.getPagesPrivs().add(element);
			setTransients(element, service);
			portal.firePortalElementCreated(element);
		}
	}
    
    private void handleRemovedPagesPrivs(Set<PalioPagePriv> deltaDeleted)
    {
		for(PalioPagePriv element : deltaDeleted)
		{
			if(!data.getPagesPrivs().contains(element))
			{
				continue;
			}
			data.getPagesPrivs().remove(element);
			
    		PalioPage page = data.getPages().get(element.getPageId());
    		if(page != null)
    		{
    			page.removePriv(element.getPrivId());
    		}
    		PalioPriv priv = data.getPrivs().get(element.getPrivId());
    		if(priv != null)
    		{
    			priv.removePage(element.getPageId());
    		}
			portal.firePortalElementDeleted(element);
		}
	}
    
    /**
     * Returns index with all folders.
     * 
     * @return folders
     */
    public Map<Long, PalioFolder> getFolders()
    {
    	return unmodifiableFoldes;
    }
    /**
     * Returns index with all objects by id. 
     * 
     * @return objects
     */
    public Map<Long, PalioObject> getObjects()
    {
    	return unmodifiableObjects;
    }
    /**
     * Returns index with all media by id. 
     * 
     * @return media
     */
    public Map<Long, PalioMedia> getMedia()
    {
    	return unmodifiableMedia;
    }

    /**
     * Retruns object by code
     * Very thrifty solution as it is runned. Not recomanded for intensive use.
     * @param code
     * @return Object or null code cannot be found
     */
    public PalioObject getObjectByCode(String code)
    {
    	for(PalioObject object : data.getObjects().values())
    	{
    		if(object.getCode().equals(code))
    		{
    			return object;
    		}
    	}
    	return null;
    }

    /**
     * Retruns media by code
     * Very thrifty solution as it is runned. Not recomanded for intensive use.
     * @param code
     * @return Object or null code cannot be found
     */
    public PalioMedia getMediaByCode(String code)
    {
    	for(PalioMedia media : data.getMedia().values())
    	{
    		if(media.getCode().equals(code))
    		{
    			return media;
    		}
    	}
    	return null;
    }

    /**
     * Returns index with all mime types.
     * 
     * @return mime types
     */
	public Map<Long, PalioMimeType> getMimeTypes()
	{
		return unmodifiableMimeTypes;
	}
	
	/**
	 * Linear scan; returns the first mime type with an equal value, or null.
	 */
	public PalioMimeType getMimeTypeByValue(String value)
	{
    	for(PalioMimeType mimeType : data.getMimeTypes().values())
    	{
    		if(mimeType.getValue().equals(value))
    		{
    			return mimeType;
    		}
    	}
		return null;
	}
	
    /**
     * Returns index with all pages.
     * 
     * @return pages
     */
    public Map<Long, PalioPage> getPages()
    {
    	return unmodifiablePages;
    }
    /**
     * Returns index with all privs.
     * 
     * @return privs
     */
    public Map<Long, PalioPriv> getPrivs()
    {
    	return unmodifiablePrivs;
    }
    /**
     * Returns set with all pages privs.
     * 
     * @return pages privs
     */
    public Set<PalioPagePriv> getPagesPrivs()
    {
    	return unmodifiablePagesPrivs;
    }
    
    /**
     * Returns internal data representation. It might be used to export or import portal structure data.
     * 
     * @return internals
     */
    PortalStructureData getData()
    {
    	return data;
    }
    
    /**
     * Returns root element used as folder for all top level elements.  
     * 
     * @return root folder
     */
    public PalioFolder getRoot()
    {
    	return root;
    }
    /**
     * Returns index with all global param.
     * 
     * @return params
     */
    public Map<String, PalioGlobalParam> getGlobalParams()
    {
    	return unmodifiableGlobalParams;
    }
    
    private PalioMimeType getMimeTypeById(Long id, AsynchronousService service)
    {
    	if(id == null)
    	{
    		return null;
    	}
    	PalioMimeType mimeType = data.getMimeTypes().get(id);
    	if(mimeType != null)
    	{
    		return mimeType;
    	}
    	service.logError(new PalioClientException("No MIME type with id = " + id));
    	return null;
    }
    private PalioObject getObjectById(Long id, AsynchronousService service)
    {
    	if(id == null)
    	{
    		return null;
    	}
    	PalioObject object = data.getObjects().get(id);
    	if(object != null)
    	{
    		return object;
    	}
    	service.logError(new PalioClientException("No object with id = " + id));
    	return null;
    }
    
    private <E extends PalioFolderElement> void setParentForElement(E element, AsynchronousService service)
	{
		Long parentId = element.getParentId();
		if(parentId != null)
		{
			PalioFolder parentFolder = data.getFolders().get(parentId);
			if(parentFolder != null)
			{
				parentFolder.addElement(element);
			}
			else
			{
				service.logError(new PalioClientException("No folder with id = " + parentId));
			}
		}
		else
		{
			root.addElement(element);
		}
    }
    
    /**
     * Gets content of object. If content is not loaded yet, it is read from the server
     * and stored in the object. Access to the structure data is run through
     * {@link AsynchronousService#runSynchronized(Runnable)} while holding
     * {@link Portal#getSingleAsynchronousLock()}.
     * 
     * @param id Object id
     * @param service {@link AsynchronousService} used to access structure data and log errors.
     * @return content or null if it cannot be read
     */
	public String getObjectContent(final Long id, final AsynchronousService service) 
	{
    	// One-element array so the anonymous Runnables can write the result back.
    	final String[] content = { null };
    	
    	portal.getSingleAsynchronousLock().lock();
    	try
    	{
    		service.runSynchronized(new Runnable()
        	{
    			public void run()
    			{
					PalioObject object = data.getObjects().get(id);
					if(object == null)
					{
						return;
					}
		    		content[0] = object.getContent();
    			}
    		});
        	
        	// Cached content is returned without a server call; an absent object or null content
        	// falls through to a fetch.
        	if(content[0] != null)
        	{
        		return content[0];
        	}
        	
        	try
	    	{
				// The fetch happens while still holding the portal lock, so concurrent readers
				// wait rather than fetch twice.
				content[0] = portalService.readObjectContent(id);
			}
			catch(PalioServerException e) 
			{
				service.logError(e);
				return null;
			}
			
    		service.runSynchronized(new Runnable()
    		{
    			public void run()
    			{
		    		PalioObject object = data.getObjects().get(id);
					// The object may have been removed meanwhile; the fetched content is then
					// returned but not cached.
					if(object == null)
					{
						return;
					}
					object.setContent(content[0]);
    			}
    		});
    	}
    	finally
    	{
    		portal.getSingleAsynchronousLock().unlock();
    	}
		
		return content[0];
	}    

	/**
     * Gets content of media. If content is not loaded yet, it is read from the server
     * and stored in the media. Access to the structure data is run through
     * {@link AsynchronousService#runSynchronized(Runnable)} while holding
     * {@link Portal#getSingleAsynchronousLock()}.
     * 
     * @param id Media id
     * @param service {@link AsynchronousService} used to access structure data and log errors.
     * @return content or null if it cannot be read
     */
	public byte[] getMediaContent(final Long id, final AsynchronousService service) 
	{
    	// Same pattern as getObjectContent, for media bytes.
    	final byte[][] content = { null };
    	
    	portal.getSingleAsynchronousLock().lock();
    	try
    	{		
	    	service.runSynchronized(new Runnable()
        	{
    			public void run()
    			{
					PalioMedia media = data.getMedia().get(id);
					
					if(media == null)
					{
						return;
					}
		    		content[0] = media.getContent();
    			}
    		});
        	
        	if(content[0] != null)
        	{
        		return content[0];
        	}
        	try
	    	{
				content[0] = portalService.readMediaContent(id);
			}
			catch(PalioServerException e) 
			{
				service.logError(e);
				return null;
			}
			
    		service.runSynchronized(new Runnable()
    		{
    			public void run()
    			{
		    		PalioMedia media = data.getMedia().get(id);
					if(media == null)
					{
						return;
					}
					media.setContent(content[0]);
    			}
    		});
    	}
    	finally
    	{
    		portal.getSingleAsynchronousLock().unlock();
    	}
    		
		return content[0];
	}
	
	public long getSequence(String elementType, AsynchronousService service) throws PalioServerException 
	{
    	portal.getSingleAsynchronousLock().lock();
    	try
    	{
    		return portalService.getSequence(elementType);
    	}
    	finally
    	{
    		portal.getSingleAsynchronousLock().unlock();
    	}
	}

	public void performTransaction(PortalStructureDeltaData delta, AsynchronousService service) throws PalioServerException, IOException, ClassNotFoundException 
	{
		portal.getSingleAsynchronousLock().lock();
		try
		{
			// The delta is tagged with our current version so the server can return changes since
			// then, including our own.
			delta.setSinceVersion(data.getVersion());
			System.out.println(delta.getObjects().size() );
			MTOMWrapper wrapper = portalService.performTransactionAndGetStructure(MTOMUtils.wrap(delta, PortalStructureDeltaData.class), data.getVersion());
			
    		if(wrapper == null)
    		{
    			return;
    		}
    		
    		// The sent delta is passed on so that contents of its media and objects can be kept if
    		// the reply leaves them out.
    		handleStructureSynchronized(service, MTOMUtils.extract(wrapper, PortalStructureData.class), delta);
    	}
    	finally
    	{
    		portal.getSingleAsynchronousLock().unlock();
    	}
	}
	
	private static boolean eq(Long a, Long b) 
	{
		// Null-safe comparison; two null parents, meaning root, count as equal.
		return a != null ? a.equals(b) : b == null;
	}
}
