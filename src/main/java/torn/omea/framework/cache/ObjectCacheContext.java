/*
 * Wraps a base context with a map from each id read to its object, or to the NONE marker when the
 * base answered that the object does not exist. get, select and the asynchronous reads fill the
 * map, and getCached answers from it alone. Each read notes the generation before it asks the
 * base, and store writes only if no commit came in between, so an object fetched before a commit
 * is not cached after that commit dropped its id.
 */
package torn.omea.framework.cache;

import java.util.HashMap;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Keeps every object read through it, and that an object does not exist; a committed
 * transaction drops the objects it touched, and opening or closing the base context drops all.
 */
public class ObjectCacheContext extends AbstractContext implements ContextListener
{
	/**
	 * Marks an id whose object does not exist, so that null from the map can keep meaning not
	 * cached.
	 */
	private static final Object NONE = new Object();

	private final OmeaContext base;
	private final HashMap<OmeaObjectId, Object> cache = new HashMap<OmeaObjectId, Object>();
	/**
	 * Raised on each commit; a read that started in an older generation returns its object without
	 * caching it.
	 */
	private int generation;

	public ObjectCacheContext( OmeaContext base )
	{
		this.base = base;
		base.addContextListener( this );
	}

	private synchronized Object lookup( OmeaObjectId id )
	{
		return cache.get( id );
	}

	private synchronized int currentGeneration()
	{
		return generation;
	}

	private synchronized OmeaObject store( OmeaObjectId id, OmeaObject object, int seen )
	{
		// Example: a get notes generation 3 and a commit then raises it to 4, so when the base's
		// answer arrives seen is 3 and the object is returned but not put in the map.
		if( seen == generation ) cache.put( id, object != null ? object : NONE );
		return object;
	}

	public ContextMetaData getMetaData()
	{
		return base.getMetaData();
	}

	public boolean isOpen()
	{
		return base.isOpen();
	}

	public OmeaObject get( OmeaObjectId id ) throws OmeaException
	{
		final int seen = currentGeneration();
		final Object cached = lookup( id );
		// A cached NONE answers without asking the base again.
		if( cached == NONE ) throw OmeaErrors.objectDoesNotExist( id );
		// On a miss the base's answer is stored; if the base throws, nothing is cached.
		return cached != null ? ( OmeaObject )cached : store( id, base.get( id ), seen );
	}

	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
	{
		// With errorIfNone the plain get covers both the cached NONE and the error from the base.
		if( errorIfNone ) return get( id );
		final int seen = currentGeneration();
		final Object cached = lookup( id );
		if( cached == NONE ) return null;
		// A null from the base is stored as NONE, so later calls give null, or the error from get,
		// without asking the base again.
		return cached != null ? ( OmeaObject )cached : store( id, base.get( id, false ), seen );
	}

	public OmeaObject getCached( OmeaObjectId id )
	{
		final Object cached = lookup( id );
		// A cached NONE and an id never cached both give null here.
		return cached != NONE ? ( OmeaObject )cached : null;
	}

	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		final Object cached = lookup( id );
		// The two cases differ: an id never read is unavailable, while NONE records that the
		// object does not exist.
		if( cached == null && errorIfNone ) throw new OmeaObjectUnavailableException( id );
		if( cached == NONE && errorIfNone ) throw OmeaErrors.objectDoesNotExist( id );
		return cached != NONE ? ( OmeaObject )cached : null;
	}

	/** Caches what the monitor gets; an answer that the object does not exist is cached too, and completes. */
	private QueryMonitor caching( final QueryMonitor monitor, final int seen )
	{
		return new QueryMonitor() {
			public void performObject( OmeaObject object )
			{
				// A null object carries no id, so it is passed on without caching.
				if( object != null ) store( object.getId(), object, seen );
				monitor.performObject( object );
			}

			public void queryCompleted()
			{
				monitor.queryCompleted();
			}

			public void queryError( OmeaException exception )
			{
				// The cause chain is walked, so a does-not-exist error wrapped in another
				// exception is cached as NONE too, and the monitor then gets queryCompleted
				// instead of queryError.
				for( Throwable cause = exception; cause != null; cause = cause.getCause() )
					if( cause instanceof OmeaObjectDoesNotExistException )
					{
						store( ( ( OmeaObjectDoesNotExistException )cause ).getObjectId(), null, seen );
						monitor.queryCompleted();
						return;
					}
				monitor.queryError( exception );
			}
		};
	}

	public void getLater( OmeaObjectId id, QueryMonitor monitor )
	{
		// The generation is taken when the request is made, so an answer arriving after a commit
		// is passed on but not cached.
		base.getLater( id, caching( monitor, currentGeneration() ) );
	}

	public QueryResult select( Query query, int maxAllowed )
	{
		final int seen = currentGeneration();
		final QueryResult result = base.select( query, maxAllowed );
		return new QueryResult() {
			public boolean hasNext() throws OmeaException
			{
				return result.hasNext();
			}

			public OmeaObject next() throws OmeaException
			{
				final OmeaObject object = result.next();
				// Each object is cached as it is read, but against the generation noted when
				// select was called.
				return object != null ? store( object.getId(), object, seen ) : null;
			}
		};
	}

	public void selectLater( Query query, QueryMonitor monitor )
	{
		base.selectLater( query, caching( monitor, currentGeneration() ) );
	}

	public IsolatedContext createTransaction() throws OmeaException
	{
		return base.createTransaction();
	}

	public void transactionCommited( TransactionNotice notice )
	{
		synchronized( this )
		{
			// Created ids are dropped as well, because they may have been cached as NONE before
			// the transaction made them.
			cache.keySet().removeAll( notice.getCreatedObjects() );
			cache.keySet().removeAll( notice.getChangedObjects() );
			cache.keySet().removeAll( notice.getDeletedObjects() );
			// Raising the generation stops reads already under way from storing what they fetched
			// before this commit.
			generation++;
		}
		fireTransactionCommited( notice );
	}

	public void contextOpened()
	{
		// The map is emptied before this context's listeners hear of the open or close.
		synchronized( this ) { cache.clear(); }
		fireContextOpened();
	}

	public void contextClosed()
	{
		synchronized( this ) { cache.clear(); }
		fireContextClosed();
	}
}
