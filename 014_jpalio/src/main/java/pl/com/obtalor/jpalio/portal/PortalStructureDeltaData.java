/*
 * Holds a change set over the portal structure: the entities inherited from PortalStructureData,
 * plus sorted sets of ids deleted since sinceVersion, and the user and time of the transaction.
 * importStructure merges another delta into this one. It first runs the base import. It then takes
 * every entity the source carries off the matching deleted set, and finally adds all of the
 * source's deletions. Because deletions are added last, the source's own deletions win over its
 * contents.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class PortalStructureDeltaData extends PortalStructureData implements Serializable
{
	private static final long serialVersionUID = -8503166983099253437L;

	private long sinceVersion;

	private String userName;

	private Date transactionTime;

	/**
	 * TreeSet keeps the ids in ascending order, and the same holds for the other id sets below.
	 */
	private final Set< Long> deletedFolders = new TreeSet< Long>();

	private final Set< Long> deletedObjects = new TreeSet< Long>();

	private final Set< Long> deletedMedia = new TreeSet< Long>();

	private final Set< Long> deletedPages = new TreeSet< Long>();

	private final Set< Long> deletedMimeTypes = new TreeSet< Long>();

	private final Set< Long> deletedPrivs = new TreeSet< Long>();

	/**
	 * A HashSet, so duplicate detection and removal rely on PalioPagePriv equality rather than on
	 * an id.
	 */
	private final Set< PalioPagePriv> deletedPagesPrivs = new HashSet< PalioPagePriv>();

	public PortalStructureDeltaData()
	{
		// Both versions start at Long.MIN_VALUE, the lowest long value.
		this( Long.MIN_VALUE, Long.MIN_VALUE);
	}
	
	public PortalStructureDeltaData(long sinceVersion, long version)
	{
		super( version);
		this.sinceVersion = sinceVersion;
	}

	public long getSinceVersion()
	{
		return sinceVersion;
	}

	public void setSinceVersion( long sinceVersion)
	{
		this.sinceVersion = sinceVersion;
	}

	/**
	 * Each getter returns the live set, not a copy, so callers and importStructure change this
	 * delta directly.
	 */
	public Set< Long> getDeletedFolders()
	{
		return deletedFolders;
	}

	public Set< Long> getDeletedObjects()
	{
		return deletedObjects;
	}

	public Set< Long> getDeletedMedia()
	{
		return deletedMedia;
	}

	public Set< Long> getDeletedPages()
	{
		return deletedPages;
	}

	public Set< Long> getDeletedMimeTypes()
	{
		return deletedMimeTypes;
	}

	public Set< PalioPagePriv> getDeletedPagesPrivs()
	{
		return deletedPagesPrivs;
	}

	public Set< Long> getDeletedPrivs()
	{
		return deletedPrivs;
	}

	@Override
	public void importStructure( PortalStructureDeltaData source, boolean fullObjects)
	{
		super.importStructure( source, fullObjects);
		// If this delta lists folder 7 as deleted and the source carries folder 7, then 7 is taken
		// off the deleted set.
		for( PalioFolder folder : source.getFolders().values())
		{
			getDeletedFolders().remove( folder.getId());
		}
		for( PalioObject obj : source.getObjects().values())
		{
			getDeletedObjects().remove( obj.getId());
		}
		for( PalioMimeType mimeT : source.getMimeTypes().values())
		{
			getDeletedMimeTypes().remove( mimeT.getId());
		}
		for( PalioMedia med : source.getMedia().values())
		{
			getDeletedMedia().remove( med.getId());
		}
		for( PalioPage pg : source.getPages().values())
		{
			getDeletedPages().remove( pg.getId());
		}
		for( PalioPriv priv : source.getPrivs().values())
		{
			getDeletedPrivs().remove( priv.getId());
		}
		// Page privileges present in the source are matched by equality, not by id. The source's
		// deleted page privileges are then added.
		getDeletedPagesPrivs().removeAll( source.getPagesPrivs());
		getDeletedPagesPrivs().addAll( source.getDeletedPagesPrivs());
		// Running after the removals above means an id that is both in the source's pages and in
		// its deleted pages, for example page 5, ends up deleted.
		for( Long id : source.getDeletedPrivs())
		{
			getDeletedPrivs().add( id);
		}
		for( Long id : source.getDeletedPages())
		{
			getDeletedPages().add( id);
		}
		for( Long id : source.getDeletedMedia())
		{
			getDeletedMedia().add( id);
		}
		for( Long id : source.getDeletedMimeTypes())
		{
			getDeletedMimeTypes().add( id);
		}
		for( Long id : source.getDeletedObjects())
		{
			getDeletedObjects().add( id);
		}
		for( Long id : source.getDeletedFolders())
		{
			getDeletedFolders().add( id);
		}

	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName( String user)
	{
		this.userName = user;
	}

	public Date getTransactionTime()
	{
		return transactionTime;
	}

	public void setTransactionTime( Date transactionTime)
	{
		this.transactionTime = transactionTime;
	}

}
