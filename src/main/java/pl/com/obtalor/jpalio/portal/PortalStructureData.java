/*
 * Holds one versioned copy of the portal structure: an id-keyed map for each element kind plus a
 * set of page–priv links, all serializable. The getters hand out the live collections, so callers
 * such as PortalStructure read and change them in place and also wrap them in unmodifiable views.
 * importStructure lays a delta over the current contents, writing entries before removing them.
 * replaceStructure disposes and empties everything, then copies a full snapshot in.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The state is kept only in the eight collections and the version number; there are no derived
 * indexes to keep in step.
 */
public class PortalStructureData implements Serializable
{
	private static final long serialVersionUID = -3892304468993964241L;
	
    /**
     * TreeMap keeps values in ascending id order, which is the order every loop over them follows.
     * With natural ordering a null key makes put throw NullPointerException.
     */
    private final Map<Long, PalioFolder> folders = new TreeMap<Long, PalioFolder>();
    private final Map<Long, PalioObject> objects = new TreeMap<Long, PalioObject>();
    private final Map<Long, PalioPage> pages = new TreeMap<Long, PalioPage>();
    private final Map<Long, PalioMedia> media = new TreeMap<Long, PalioMedia>();
    private final Map<Long, PalioMimeType> mimeTypes = new TreeMap<Long, PalioMimeType>();
    private final Map<String, PalioGlobalParam> globalParams = new TreeMap<String, PalioGlobalParam>();
    private final Map<Long, PalioPriv> privs = new TreeMap<Long, PalioPriv>();
    /**
     * A link counts as a duplicate when PalioPagePriv's equals and hashCode match, so adding the
     * same page/priv pair twice keeps one entry.
     */
    private final Set<PalioPagePriv> pagesPrivs = new HashSet<PalioPagePriv>();
    /**
     * Long.MIN_VALUE here means no version loaded yet; PortalStructure.getVersion turns it into
     * null.
     */
    private long version;

    /**
     * Starts unversioned, the same as the instance PortalStructure creates with Long.MIN_VALUE.
     */
    public PortalStructureData()
	{
		this(Long.MIN_VALUE);
	}
	
	public PortalStructureData(long version)
	{
		this.version = version;
	}
	
	/**
	 * Version of structure of database included in this object. 
	 * This number might be used to check if structure needs to be updated.
	 * 
	 */
	public long getVersion()
	{
		return version;
	}

	/**
	 * Sets version of structure.
	 * 
	 */
	public void setVersion(long version) 
	{
		this.version = version;
	}
	
    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return folders
     */
	public Map<Long, PalioFolder> getFolders() 
	{
		// The live map is returned, not a copy, so any put or remove by the caller changes this
		// object directly.
		return folders;
	}

    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return objects
     */
	public Map<Long, PalioObject> getObjects()
	{
		return objects;
	}

    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return pages
     */
	public Map<Long, PalioPage> getPages()
	{
		return pages;
	}

    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return Media
     */
	public Map<Long, PalioMedia> getMedia()
	{
		return media;
	}

    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return mime types
     */
	public Map<Long, PalioMimeType> getMimeTypes() 
	{
		return mimeTypes;
	}

    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return global params
     */
	public Map<String, PalioGlobalParam> getGlobalParams()
	{
		return globalParams;
	}
	
    /**
     * {@link PortalStructure} uses this map to put newly fetched elements.
     * 
     * @return privs
     */
	public Map<Long, PalioPriv> getPrivs() 
	{
		return privs;
	}

    /**
     * {@link PortalStructure} uses this set to put newly fetched elements.
     * 
     * @return pages privs
     */
	public Set<PalioPagePriv> getPagesPrivs() 
	{
		return pagesPrivs;
	}
	
    /**
     * Written entries replace existing ones with the same id. Removed entries leave the maps
     * without dispose being called, unlike replaceStructure.
     */
    public void importStructure(PortalStructureDeltaData source, boolean dropLargeContent)
    {
    	// The version is taken from the delta before any element is merged.
    	setVersion(source.getVersion());
    	
        for(PalioFolder folder : source.getFolders().values())
        {
        	getFolders().put(folder.getId(), folder);
        }
        for(PalioObject object : source.getObjects().values())
        {
        	// Content is only stripped when it is present and dropLargeContent is set. For
        	// example, an object with null content is stored as is, and one with content and
        	// dropLargeContent false is stored unchanged.
        	if(object.getContent() != null && dropLargeContent)
        	{
        		// The rebuilt copy keeps every field except content, which becomes null. The
        		// caller's object is left untouched.
        		getObjects().put(object.getId(), new PalioObject(object.getId(), object.getParentId(), object.getCode(), object.getName(), object.getDescription(), object.isCompression(), object.getTypeId(), null, object.getCompatible(), object.getCreated(), object.getLastUpdated()));
        	}
        	else
        	{
        		getObjects().put(object.getId(), object);
        	}
        }
        for(PalioMimeType mimeType : source.getMimeTypes().values())
        {
        	getMimeTypes().put(mimeType.getId(), mimeType);
        }
        for(PalioGlobalParam globalParam : source.getGlobalParams().values())
        {
        	getGlobalParams().put(globalParam.getId(), globalParam);
        }
        for(PalioMedia media : source.getMedia().values())
        {
        	if(media.getContent() != null && dropLargeContent)
        	{
        		getMedia().put(media.getId(), new PalioMedia(media.getId(), media.getParentId(), media.getCode(), media.getName(), media.getDescription(), media.getMimeTypeId(), media.getFileName(), media.getLastUpdated(), media.getDocSize(), null));
        	}
        	else
        	{
        		getMedia().put(media.getId(), media);
        	}
        }
        for(PalioPage page : source.getPages().values())
        {
        	getPages().put(page.getId(), page);
        }
        for(PalioPriv priv : source.getPrivs().values())
        {
        	getPrivs().put(priv.getId(), priv);
        }
        // Adding runs before removing, so a link listed both as inserted and as deleted in one
        // delta ends up absent.
        getPagesPrivs().addAll(source.getPagesPrivs());
        getPagesPrivs().removeAll(source.getDeletedPagesPrivs());
        
        // Deletions follow all insertions, so an id that the delta both writes and deletes ends up
        // missing.
        for(Long privId : source.getDeletedPrivs())
        {
        	getPrivs().remove(privId);
        }
        for(Long pageId : source.getDeletedPages())
        {
        	getPages().remove(pageId);
        }
        for(Long mimeTypeId : source.getDeletedMimeTypes())
        {
        	getMimeTypes().remove(mimeTypeId);
        }
        for(String globalParamId : source.getDeletedGlobalParams())
        {
        	getGlobalParams().remove(globalParamId);
        }
        for(Long mediaId : source.getDeletedMedia())
        {
        	getMedia().remove(mediaId);
        }
        for(Long objectId : source.getDeletedObjects())
        {
        	getObjects().remove(objectId);
        }
        for(Long folderId : source.getDeletedFolders())
        {
        	getFolders().remove(folderId);
        }
    }

    /**
     * Each map is filled by the id of each source element, not by the source map's own keys.
     */
    public void replaceStructure(PortalStructureData source)
    {
    	setVersion(source.getVersion());
    	
        // Every held element except page–priv links is disposed before the maps are cleared, so
        // disposal reaches exactly the old contents.
        for(PalioFolder folder : folders.values())
        {
        	folder.dispose();
        }
        for(PalioObject object : objects.values())
        {
        	object.dispose();
        }
        for(PalioMimeType mimeType : mimeTypes.values())
        {
        	mimeType.dispose();
        }
        for(PalioGlobalParam globalParam : globalParams.values())
        {
        	globalParam.dispose();
        }
        for(PalioMedia media : this.media.values())
        {
        	media.dispose();
        }
        for(PalioPage page : pages.values())
        {
        	page.dispose();
        }
        for(PalioPriv priv : privs.values())
        {
        	priv.dispose();
        }
        
        // The maps are cleared rather than replaced, so the unmodifiable views PortalStructure
        // built over them stay attached and show the new contents.
        folders.clear();
        objects.clear();
        media.clear();
        mimeTypes.clear();
        globalParams.clear();
        pages.clear();
        privs.clear();
        pagesPrivs.clear();
        
        for(PalioFolder folder : source.getFolders().values())
        {
        	folders.put(folder.getId(), folder);
        }
        for(PalioObject object : source.getObjects().values())
        {
        	objects.put(object.getId(), object);
        }
        for(PalioMimeType mimeType : source.getMimeTypes().values())
        {
        	mimeTypes.put(mimeType.getId(), mimeType);
        }
        for(PalioGlobalParam globalParam : source.getGlobalParams().values())
        {
        	globalParams.put(globalParam.getId(), globalParam);
        }
        for(PalioMedia media : source.getMedia().values())
        {
        	this.media.put(media.getId(), media);
        }
        for(PalioPage page : source.getPages().values())
        {
        	pages.put(page.getId(), page);
        }
        for(PalioPriv priv : source.getPrivs().values())
        {
        	privs.put(priv.getId(), priv);
        }
        // Page–priv links are only copied; unlike the other collections, they were cleared without
        // any dispose step.
        pagesPrivs.addAll(source.getPagesPrivs());
    }
}
