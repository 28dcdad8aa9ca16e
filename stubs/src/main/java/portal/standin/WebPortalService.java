/*
 * Stand-in for the portal server (not part of the designer): the web service of the portal's
 * structure (folders, objects, pages, media, mime types, global params, privileges and their
 * pages), which the library's Portal loads and changes, on the stand-in's own data. Each commit to
 * the designer's context, from the designer or from here, raises the structure's version; a client
 * naming an older version of this run gets what changed since, any other the whole structure.
 */
package portal.standin;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import palio.services.designer.PalioMetaData;
import pl.com.obtalor.jpalio.PalioServerException;
import pl.com.obtalor.jpalio.portal.PalioFolder;
import pl.com.obtalor.jpalio.portal.PalioFolderElement;
import pl.com.obtalor.jpalio.portal.PalioGlobalParam;
import pl.com.obtalor.jpalio.portal.PalioMedia;
import pl.com.obtalor.jpalio.portal.PalioMimeType;
import pl.com.obtalor.jpalio.portal.PalioObject;
import pl.com.obtalor.jpalio.portal.PalioPage;
import pl.com.obtalor.jpalio.portal.PalioPagePriv;
import pl.com.obtalor.jpalio.portal.PalioPriv;
import pl.com.obtalor.jpalio.portal.PortalService;
import pl.com.obtalor.jpalio.portal.PortalStructureData;
import pl.com.obtalor.jpalio.portal.PortalStructureDeltaData;
import pl.com.obtalor.jpalio.util.soap.MTOMUtils;
import pl.com.obtalor.jpalio.util.soap.MTOMWrapper;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.MemoryContext;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.ServerUtils;

public class WebPortalService implements PortalService
{
	/** The pools of the structure, by the names of their sequences. */
	private static final Map<String, SimplePool> SEQUENCES = new LinkedHashMap<String, SimplePool>();
	static
	{
		SEQUENCES.put( FOLDERS, PalioMetaData.types() );
		SEQUENCES.put( OBJECTS, PalioMetaData.objects() );
		SEQUENCES.put( PAGES, PalioMetaData.pages() );
		SEQUENCES.put( MEDIA, PalioMetaData.media() );
		SEQUENCES.put( MIME_TYPES, PalioMetaData.mimeTypes() );
		SEQUENCES.put( PRIVS, PalioMetaData.privs() );
	}
	private static final List<OmeaPool> POOLS = new ArrayList<OmeaPool>( SEQUENCES.values() );
	static
	{
		POOLS.add( PalioMetaData.globals() );
		POOLS.add( PalioMetaData.pagesPrivs() );
	}

	private final MemoryContext context;
	/** The structure's first version of this run, and its version now. */
	private final long start = System.currentTimeMillis();
	private long version = start;
	/** The version at which each element of the structure last changed. */
	private final Map<OmeaObjectId, Long> changed = new HashMap<OmeaObjectId, Long>();

	WebPortalService( PortalStandIn portal )
	{
		context = portal.store.designer();
		context.addContextListener( new ContextListener() {
			public void transactionCommited( TransactionNotice notice )
			{
				changed( notice );
			}

			public void contextOpened() { }

			public void contextClosed() { }
		} );
	}

	private synchronized void changed( TransactionNotice notice )
	{
		version++;
		for( Set<OmeaObjectId> ids : Arrays.asList( notice.getCreatedObjects(), notice.getChangedObjects(), notice.getDeletedObjects() ) )
			for( OmeaObjectId id : ids )
			{
				// an object's code and a media's content are rows of their own, of the same key
				if( id.getPool().equals( PalioMetaData.objectTags() ) ) changed.put( PalioMetaData.objects().getObjectId( PortalStandIn.key( id ) ), version );
				else if( id.getPool().equals( PalioMetaData.mediaContents() ) ) changed.put( PalioMetaData.media().getObjectId( PortalStandIn.key( id ) ), version );
				else if( POOLS.contains( id.getPool() ) ) changed.put( id, version );
			}
	}

	private static PalioServerException failure( Exception e )
	{
		return new PalioServerException( e.toString() );
	}

	// reading ---------------------------------------------------------------------------------

	public MTOMWrapper getStructure( long sequence ) throws PalioServerException
	{
		try
		{
			final PortalStructureData structure = structure( sequence );
			return structure == null ? null : MTOMUtils.wrap( structure, PortalStructureData.class );
		}
		catch( OmeaException | IOException e )
		{
			throw failure( e );
		}
	}

	private synchronized PortalStructureData structure( long since ) throws OmeaException
	{
		if( since == version ) return null;
		if( since < start || since > version )
		{
			final PortalStructureData whole = new PortalStructureData( version );
			for( OmeaPool pool : POOLS )
				for( OmeaObject object : PortalStore.all( context, pool ) ) add( whole, object );
			return whole;
		}
		final PortalStructureDeltaData delta = new PortalStructureDeltaData( since, version );
		for( Map.Entry<OmeaObjectId, Long> entry : changed.entrySet() )
			if( entry.getValue() > since )
			{
				final OmeaObject object = context.get( entry.getKey(), false );
				if( object != null ) add( delta, object );
				else deleted( delta, entry.getKey() );
			}
		return delta;
	}

	private static Long key( OmeaObjectId id )
	{
		return id == null ? null : ( Long )PortalStandIn.key( id );
	}

	private static boolean flag( OmeaObject object, String attribute )
	{
		return Boolean.TRUE.equals( object.getAttribute( attribute ) );
	}

	/** The element of the structure the object of the portal is. */
	private static void add( PortalStructureData data, OmeaObject o )
	{
		final OmeaPool pool = o.getPool();
		if( pool.equals( PalioMetaData.pagesPrivs() ) )
		{
			data.getPagesPrivs().add( new PalioPagePriv( key( ( ( PairPool.Id )o.getId() ).getLeft() ), key( ( ( PairPool.Id )o.getId() ).getRight() ) ) );
			return;
		}
		if( pool.equals( PalioMetaData.globals() ) )
		{
			data.getGlobalParams().put( ( String )PortalStandIn.key( o.getId() ), new PalioGlobalParam( ( String )PortalStandIn.key( o.getId() ), ( String )o.getAttribute( "default_value" ),
				( String )o.getAttribute( "value" ), ( String )o.getAttribute( "description" ) ) );
			return;
		}
		final Long id = key( o.getId() );
		final String code = pool.isAttribute( "code" ) ? ( String )o.getAttribute( "code" ) : null, name = ( String )o.getAttribute( "name" ),
			description = pool.isAttribute( "description" ) ? ( String )o.getAttribute( "description" ) : null;
		if( pool.equals( PalioMetaData.types() ) ) data.getFolders().put( id, new PalioFolder( id, key( o.getReference( "parent" ) ), code, name, description ) );
		else if( pool.equals( PalioMetaData.objects() ) )
			data.getObjects().put( id, new PalioObject( id, key( o.getReference( "type" ) ), code, name, description, flag( o, "compression" ),
				o.getReference( "object-type" ) == null ? 0 : key( o.getReference( "object-type" ) ), null, ( Long )o.getAttribute( "compatible" ),
				( Date )o.getAttribute( "created" ), ( Date )o.getAttribute( "lastUpdated" ) ) );
		else if( pool.equals( PalioMetaData.pages() ) )
			data.getPages().put( id, new PalioPage( id, key( o.getReference( "type" ) ), code, name, key( o.getReference( "body" ) ), key( o.getReference( "header" ) ),
				key( o.getReference( "mimeType" ) ), flag( o, "protected" ), flag( o, "noChecksum" ), flag( o, "binary" ), false, flag( o, "langCategoryCode" ),
				( Date )o.getAttribute( "created" ), ( Date )o.getAttribute( "lastUpdated" ) ) );
		else if( pool.equals( PalioMetaData.media() ) )
			data.getMedia().put( id, new PalioMedia( id, key( o.getReference( "type" ) ), code, name, description, key( o.getReference( "mimeType" ) ),
				( String )o.getAttribute( "fileName" ), ( Date )o.getAttribute( "lastUpdated" ),
				o.getAttribute( "docSize" ) == null ? null : ( ( BigInteger )o.getAttribute( "docSize" ) ).longValue(), null ) );
		else if( pool.equals( PalioMetaData.mimeTypes() ) ) data.getMimeTypes().put( id, new PalioMimeType( id, name, ( String )o.getAttribute( "value" ) ) );
		else data.getPrivs().put( id, new PalioPriv( id, key( o.getReference( "type" ) ), code, name, description ) );
	}

	private static void deleted( PortalStructureDeltaData delta, OmeaObjectId id )
	{
		final OmeaPool pool = id.getPool();
		if( pool.equals( PalioMetaData.pagesPrivs() ) )
			delta.getDeletedPagesPrivs().add( new PalioPagePriv( key( ( ( PairPool.Id )id ).getLeft() ), key( ( ( PairPool.Id )id ).getRight() ) ) );
		else if( pool.equals( PalioMetaData.globals() ) ) delta.getDeletedGlobalParams().add( ( String )PortalStandIn.key( id ) );
		else if( pool.equals( PalioMetaData.types() ) ) delta.getDeletedFolders().add( key( id ) );
		else if( pool.equals( PalioMetaData.objects() ) ) delta.getDeletedObjects().add( key( id ) );
		else if( pool.equals( PalioMetaData.pages() ) ) delta.getDeletedPages().add( key( id ) );
		else if( pool.equals( PalioMetaData.media() ) ) delta.getDeletedMedia().add( key( id ) );
		else if( pool.equals( PalioMetaData.mimeTypes() ) ) delta.getDeletedMimeTypes().add( key( id ) );
		else delta.getDeletedPrivs().add( key( id ) );
	}

	/** The code of the object, kept in its "object tags" row. */
	static String content( MemoryContext context, Long object ) throws OmeaException
	{
		final OmeaObject tag = context.get( PalioMetaData.objectTags().getObjectId( object ), false );
		return tag == null ? null : ( String )tag.getAttribute( "content" );
	}

	public String readObjectContent( long objectId ) throws PalioServerException
	{
		try
		{
			return content( context, objectId );
		}
		catch( OmeaException e )
		{
			throw failure( e );
		}
	}

	public byte[] readMediaContent( long mediaId ) throws PalioServerException
	{
		try
		{
			final OmeaObject content = context.get( PalioMetaData.mediaContents().getObjectId( mediaId ), false );
			return content == null ? null : ( byte[] )content.getAttribute( "content" );
		}
		catch( OmeaException e )
		{
			throw failure( e );
		}
	}

	/** A new key of the sequence's pool, handed out once. */
	public long getSequence( String name ) throws PalioServerException
	{
		try
		{
			final IsolatedContext transaction = context.createTransaction();
			final Long key = key( transaction.buildTransitoryObject( Queries.all( SEQUENCES.get( name ) ) ).getId() );
			transaction.rollbackAndClose();
			return key;
		}
		catch( OmeaException e )
		{
			throw failure( e );
		}
	}

	// changing --------------------------------------------------------------------------------

	public long performTransaction( MTOMWrapper transaction ) throws PalioServerException
	{
		throw new PalioServerException( "The stand-in serves the library's performTransactionAndGetStructure only" );
	}

	/** Stores the client's changes as one commit of the call's user, then answers what changed since the client's version. */
	public MTOMWrapper performTransactionAndGetStructure( MTOMWrapper wrapper, long sequence ) throws PalioServerException
	{
		try
		{
			final PortalStructureDeltaData delta = MTOMUtils.extract( wrapper, PortalStructureDeltaData.class );
			final IsolatedContext transaction = context.createTransaction();
			try
			{
				transaction.updateObjects( rows( transaction, delta ) );
			}
			catch( OmeaException | RuntimeException e )
			{
				transaction.rollbackAndClose();
				throw e;
			}
			ServerUtils.setUser( WebServices.user() );
			try
			{
				transaction.commitAndClose().confirmNoticeDelivered();
			}
			finally
			{
				ServerUtils.setUser( null );
			}
		}
		catch( OmeaException | IOException | ClassNotFoundException e )
		{
			throw failure( e );
		}
		return getStructure( sequence );
	}

	/** The rows the delta writes: its elements as the portal holds them, and the deletions. */
	private static List<OmeaObject> rows( IsolatedContext transaction, PortalStructureDeltaData delta ) throws OmeaException
	{
		final List<OmeaObject> rows = new ArrayList<OmeaObject>();
		final Date now = new Date();
		for( PalioFolder folder : delta.getFolders().values() )
			rows.add( placed( row( transaction, PalioMetaData.types(), folder.getId() ), "parent", folder, true ) );
		for( PalioObject object : delta.getObjects().values() )
		{
			final OmeaObject row = placed( row( transaction, PalioMetaData.objects(), object.getId() ), "type", object, true );
			row.setAttribute( "compression", object.isCompression() );
			row.setAttribute( "compatible", object.getCompatible() );
			row.setAttribute( "lastUpdated", now );
			row.setReference( "object-type", PalioMetaData.objectTypes().getObjectId( object.getTypeId() ) );
			rows.add( row );
			if( object.getContent() != null ) rows.add( content( transaction, PalioMetaData.objectTags(), row, object.getContent() ) );
		}
		for( PalioPage page : delta.getPages().values() )
		{
			final OmeaObject row = placed( row( transaction, PalioMetaData.pages(), page.getId() ), "type", page, false );
			row.setReference( "body", page.getBodyId() == null ? null : PalioMetaData.objects().getObjectId( page.getBodyId() ) );
			row.setReference( "header", page.getHeaderId() == null ? null : PalioMetaData.objects().getObjectId( page.getHeaderId() ) );
			row.setReference( "mimeType", page.getMimeTypeId() == null ? null : PalioMetaData.mimeTypes().getObjectId( page.getMimeTypeId() ) );
			row.setAttribute( "protected", page.isProtection() );
			row.setAttribute( "noChecksum", page.isNoChecksum() );
			row.setAttribute( "binary", page.isBinary() );
			row.setAttribute( "langCategoryCode", page.isLangCategoryCode() );
			row.setAttribute( "lastUpdated", now );
			rows.add( row );
		}
		for( PalioMedia media : delta.getMedia().values() )
		{
			final OmeaObject row = placed( row( transaction, PalioMetaData.media(), media.getId() ), "type", media, true );
			row.setReference( "mimeType", media.getMimeTypeId() == null ? null : PalioMetaData.mimeTypes().getObjectId( media.getMimeTypeId() ) );
			row.setAttribute( "fileName", media.getFileName() );
			row.setAttribute( "docSize", media.getDocSize() == null ? null : BigInteger.valueOf( media.getDocSize() ) );
			row.setAttribute( "lastUpdated", now );
			if( media.getContent() != null )
			{
				final OmeaObject content = content( transaction, PalioMetaData.mediaContents(), row, media.getContent() );
				row.setReference( "content", content.getId() );
				rows.add( content );
			}
			rows.add( row );
		}
		for( PalioMimeType mimeType : delta.getMimeTypes().values() )
		{
			final OmeaObject row = row( transaction, PalioMetaData.mimeTypes(), mimeType.getId() );
			row.setAttribute( "name", mimeType.getName() );
			row.setAttribute( "value", mimeType.getValue() );
			rows.add( row );
		}
		for( PalioGlobalParam param : delta.getGlobalParams().values() )
		{
			final OmeaObject row = row( transaction, PalioMetaData.globals(), param.getId() );
			row.setAttribute( "value", param.getValue() );
			row.setAttribute( "default_value", param.getDefaultValue() );
			row.setAttribute( "description", param.getDescription() );
			rows.add( row );
		}
		for( PalioPriv priv : delta.getPrivs().values() )
			rows.add( placed( row( transaction, PalioMetaData.privs(), priv.getId() ), "type", priv, true ) );
		for( PalioPagePriv pagePriv : delta.getPagesPrivs() )
		{
			final OmeaObjectId id = PalioMetaData.pagesPrivs().getObjectId( PalioMetaData.pages().getObjectId( pagePriv.getPageId() ), PalioMetaData.privs().getObjectId( pagePriv.getPrivId() ) );
			final OmeaObject row = id.getPool().getFactory().createObject( id, false );
			row.makePermanent();
			rows.add( row );
		}
		deleted( transaction, PalioMetaData.types(), delta.getDeletedFolders(), rows );
		deleted( transaction, PalioMetaData.objects(), delta.getDeletedObjects(), rows );
		deleted( transaction, PalioMetaData.pages(), delta.getDeletedPages(), rows );
		deleted( transaction, PalioMetaData.media(), delta.getDeletedMedia(), rows );
		deleted( transaction, PalioMetaData.mimeTypes(), delta.getDeletedMimeTypes(), rows );
		deleted( transaction, PalioMetaData.globals(), delta.getDeletedGlobalParams(), rows );
		deleted( transaction, PalioMetaData.privs(), delta.getDeletedPrivs(), rows );
		for( PalioPagePriv pagePriv : delta.getDeletedPagesPrivs() )
		{
			final OmeaObject stored = transaction.get( PalioMetaData.pagesPrivs().getObjectId( PalioMetaData.pages().getObjectId( pagePriv.getPageId() ),
				PalioMetaData.privs().getObjectId( pagePriv.getPrivId() ) ), false );
			if( stored != null ) rows.add( PortalStore.deleted( stored ) );
		}
		return rows;
	}

	/** The pool's object of the key, to change: an editable copy of the stored one, or a new one. */
	private static OmeaObject row( IsolatedContext transaction, SimplePool pool, Object key ) throws OmeaException
	{
		final OmeaObject stored = transaction.get( pool.getObjectId( key ), false );
		if( stored != null ) return stored.getEditableCopy( null );
		final OmeaObject created = pool.getFactory().createObject( pool.getObjectId( key ), false );
		created.makePermanent();
		return created;
	}

	/** The row with the element's folder, code, name and (if the element has one) description. */
	private static OmeaObject placed( OmeaObject row, String folder, PalioFolderElement element, boolean described ) throws OmeaException
	{
		row.setReference( folder, element.getParentId() == null ? null : PalioMetaData.types().getObjectId( element.getParentId() ) );
		row.setAttribute( "code", element.getCode() );
		row.setAttribute( "name", element.getName() );
		if( described ) row.setAttribute( "description", element.getDescription() );
		return row;
	}

	/** The row of the pool that holds the content of the master row (of the same key). */
	private static OmeaObject content( IsolatedContext transaction, SimplePool pool, OmeaObject master, Object content ) throws OmeaException
	{
		final OmeaObject row = row( transaction, pool, PortalStandIn.key( master.getId() ) );
		row.setReference( "master", master.getId() );
		row.setAttribute( "content", content );
		return row;
	}

	private static void deleted( IsolatedContext transaction, SimplePool pool, Set<?> keys, List<OmeaObject> rows ) throws OmeaException
	{
		for( Object key : keys )
		{
			final OmeaObject stored = transaction.get( pool.getObjectId( key ), false );
			if( stored != null ) rows.add( PortalStore.deleted( stored ) );
		}
	}
}
