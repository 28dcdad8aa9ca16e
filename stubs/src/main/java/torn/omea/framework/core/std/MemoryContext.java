/*
 * Stand-in for the portal server (not part of the designer): the in-memory object store its
 * services run over.
 */
package torn.omea.framework.core.std;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.queries.FixedQuery;
import torn.omea.framework.queries.ObjectIdentity;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.framework.transaction.TransactionNoticeDeliverConfirmation;

/**
 * The objects of a metadata's pools held in memory, the store that a server's object service
 * runs over. Objects are stored signed (read only); a transaction keeps the versions sent to it
 * apart until it commits them all at once.
 */
public class MemoryContext extends AbstractContext
{
	private final ContextMetaData metadata;
	private final HashMap<OmeaPool, LinkedHashMap<OmeaObjectId, OmeaObject>> pools = new HashMap<OmeaPool, LinkedHashMap<OmeaObjectId, OmeaObject>>();
	private final HashMap<OmeaPool, Long> nextKeys = new HashMap<OmeaPool, Long>();
	private final AtomicLong transactions = new AtomicLong();

	public MemoryContext( ContextMetaData metadata )
	{
		this.metadata = metadata;
	}

	private LinkedHashMap<OmeaObjectId, OmeaObject> pool( OmeaPool pool )
	{
		LinkedHashMap<OmeaObjectId, OmeaObject> objects = pools.get( pool );
		if( objects == null ) pools.put( pool, objects = new LinkedHashMap<OmeaObjectId, OmeaObject>() );
		return objects;
	}

	private synchronized OmeaObject lookup( OmeaObjectId id )
	{
		return pool( id.getPool() ).get( id );
	}

	public ContextMetaData getMetaData()
	{
		return metadata;
	}

	public boolean isOpen()
	{
		return true;
	}

	public OmeaObject get( OmeaObjectId id ) throws OmeaException
	{
		return get( id, true );
	}

	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
	{
		return getCached( id, errorIfNone );
	}

	public OmeaObject getCached( OmeaObjectId id )
	{
		return lookup( id );
	}

	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws torn.omea.framework.errors.OmeaObjectDoesNotExistException
	{
		final OmeaObject object = lookup( id );
		if( object == null && errorIfNone ) throw OmeaErrors.objectDoesNotExist( id );
		return object;
	}

	public QueryResult select( Query query, int maxAllowed )
	{
		return new SelectResult( this, query, maxAllowed, null );
	}

	public IsolatedContext createTransaction()
	{
		return new Transaction( transactions.incrementAndGet() );
	}

	/** A key of the pool that no object has and that was not handed out before (numeric keys only). */
	private synchronized OmeaObjectId newId( OmeaPool pool ) throws OmeaException
	{
		if( !( pool instanceof SimplePool ) || !Number.class.isAssignableFrom( ( ( SimplePool )pool ).getKeyClass() ) )
			throw new OmeaException( "Cannot make new ids in pool " + pool );
		long next = nextKeys.containsKey( pool ) ? nextKeys.get( pool ) : 1;
		for( OmeaObjectId id : pool( pool ).keySet() ) next = Math.max( next, ( ( Number )( ( SimplePool.Id )id ).getKey() ).longValue() + 1 );
		nextKeys.put( pool, next + 1 );
		final Class keyClass = ( ( SimplePool )pool ).getKeyClass();
		return ( ( SimplePool )pool ).getObjectId( keyClass == Integer.class ? ( Object )Integer.valueOf( ( int )next ) : Long.valueOf( next ) );
	}

	/** Selects from the store, seen through the changes of a transaction if there is one. */
	private class SelectResult implements QueryResult
	{
		private final OmeaContext view;
		private final Query query;
		private final int maxAllowed;
		private final Map<OmeaObjectId, OmeaObject> changes;
		private List<OmeaObject> result;
		private int index;

		SelectResult( OmeaContext view, Query query, int maxAllowed, Map<OmeaObjectId, OmeaObject> changes )
		{
			this.view = view;
			this.query = query;
			this.maxAllowed = maxAllowed;
			this.changes = changes;
		}

		private synchronized List<OmeaObject> result() throws OmeaException
		{
			if( result != null ) return result;
			final LinkedHashMap<OmeaObjectId, OmeaObject> candidates;
			synchronized( MemoryContext.this ) { candidates = new LinkedHashMap<OmeaObjectId, OmeaObject>( pool( query.getPool() ) ); }
			if( changes != null )
				for( OmeaObject object : changes.values() )
					if( object.getPool().equals( query.getPool() ) ) candidates.put( object.getId(), object );
			final List<OmeaObject> found = new ArrayList<OmeaObject>();
			for( OmeaObject object : candidates.values() )
				if( object.isPermanent() && query.fits( view, object.getId() ) ) found.add( object );
			if( maxAllowed > 0 && found.size() > maxAllowed ) throw OmeaErrors.tooManyObjects( found.size(), maxAllowed );
			return result = found;
		}

		public boolean hasNext() throws OmeaException
		{
			return index < result().size();
		}

		public OmeaObject next() throws OmeaException
		{
			return index < result().size() ? result().get( index++ ) : null;
		}
	}

	private class Transaction extends AbstractContext implements IsolatedContext
	{
		private final Long id;
		private final LinkedHashMap<OmeaObjectId, OmeaObject> changes = new LinkedHashMap<OmeaObjectId, OmeaObject>();
		private final HashSet<OmeaObjectId> built = new HashSet<OmeaObjectId>();
		private boolean closed;

		Transaction( Long id )
		{
			this.id = id;
		}

		private synchronized void checkOpen() throws OmeaException
		{
			if( closed ) throw new OmeaException( "Transaction " + id + " is closed" );
		}

		public Object getTransactionId()
		{
			return id;
		}

		public ContextMetaData getMetaData()
		{
			return metadata;
		}

		public boolean isOpen()
		{
			return !closed;
		}

		public OmeaObject get( OmeaObjectId id ) throws OmeaException
		{
			return get( id, true );
		}

		public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
		{
			return getCached( id, errorIfNone );
		}

		public synchronized OmeaObject getCached( OmeaObjectId id )
		{
			final OmeaObject changed = changes.get( id );
			if( changed != null ) return changed.isPermanent() ? changed : null;
			return lookup( id );
		}

		public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws torn.omea.framework.errors.OmeaObjectDoesNotExistException
		{
			final OmeaObject object = getCached( id );
			if( object == null && errorIfNone ) throw OmeaErrors.objectDoesNotExist( id );
			return object;
		}

		public synchronized QueryResult select( Query query, int maxAllowed )
		{
			return new SelectResult( this, query, maxAllowed, new LinkedHashMap<OmeaObjectId, OmeaObject>( changes ) );
		}

		public IsolatedContext createTransaction()
		{
			return MemoryContext.this.createTransaction();
		}

		public void updateObjects( java.util.Collection<OmeaObject> objects ) throws OmeaException
		{
			checkOpen();
			for( OmeaObject object : objects )
			{
				object.getPool().getFactory().signObject( object );
				synchronized( this ) { changes.put( object.getId(), object ); }
			}
		}

		public OmeaObject buildTransitoryObject( Query query ) throws OmeaException
		{
			checkOpen();
			final OmeaObjectId newId;
			if( query instanceof ObjectIdentity ) newId = ( ( ObjectIdentity )query ).getId();
			else if( query instanceof FixedQuery && ( ( FixedQuery )query ).getResult() ) newId = newId( query.getPool() );
			else throw new OmeaException( "Cannot build an object for query " + query );
			synchronized( this )
			{
				if( getCached( newId ) != null || !built.add( newId ) ) throw new OmeaException( "Object already exists: " + newId );
			}
			return newId.getPool().getFactory().createObject( newId, false );
		}

		public TransactionNoticeDeliverConfirmation commitAndClose() throws OmeaException
		{
			checkOpen();
			final HashSet<OmeaObjectId> created = new HashSet<OmeaObjectId>(), changed = new HashSet<OmeaObjectId>(), deleted = new HashSet<OmeaObjectId>();
			synchronized( MemoryContext.this )
			{
				synchronized( this )
				{
					for( OmeaObject object : changes.values() )
					{
						final LinkedHashMap<OmeaObjectId, OmeaObject> stored = pool( object.getPool() );
						final boolean exists = stored.containsKey( object.getId() );
						if( object.isPermanent() )
						{
							( exists ? changed : created ).add( object.getId() );
							stored.put( object.getId(), object );
						}
						else if( exists )
						{
							deleted.add( object.getId() );
							stored.remove( object.getId() );
						}
					}
					closed = true;
				}
			}
			final TransactionNotice notice = new TransactionNotice( id, created, changed, deleted );
			return new TransactionNoticeDeliverConfirmation() {
				public TransactionNotice getNotice()
				{
					return notice;
				}

				public void confirmNoticeDelivered()
				{
					MemoryContext.this.fireTransactionCommited( notice );
				}
			};
		}

		public synchronized void rollbackAndClose()
		{
			changes.clear();
			closed = true;
		}
	}
}
