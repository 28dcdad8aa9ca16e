/*
 * Stands in front of a context that can be swapped: connect hooks the context and listens for its
 * events, and disconnect unhooks it and reports this context closed. Reads go through connected(),
 * which throws the not-connected error when nothing is attached; the asynchronous reads pass that
 * error to the monitor instead, and select returns a result whose first call throws it. The
 * connected reference is read and written under this object's lock, but calls into the connected
 * context are made after the lock is released.
 */
package torn.omea.framework.cache;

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
 * A context that stays while the context it passes to is connected and disconnected; while
 * disconnected every read fails with "context not connected".
 */
public class ConnectableContext extends AbstractContext implements ContextListener
{
	private final ContextMetaData metadata;
	private OmeaContext connected;

	public ConnectableContext( ContextMetaData metadata )
	{
		this.metadata = metadata;
	}

	public void connect( OmeaContext context )
	{
		// Disconnecting first detaches the previous context and fires a close, so listeners see a
		// close and then an open when one context replaces another.
		disconnect();
		synchronized( this ) { connected = context; }
		context.addContextListener( this );
		// Opened is fired only when the new context is already open; otherwise its own
		// contextOpened arrives later through this listener.
		if( context.isOpen() ) fireContextOpened();
	}

	public void disconnect()
	{
		final OmeaContext old;
		synchronized( this )
		{
			old = connected;
			connected = null;
		}
		// Disconnecting when nothing is connected changes no listener and fires no second close.
		if( old == null ) return;
		old.removeContextListener( this );
		fireContextClosed();
	}

	public synchronized boolean isConnected()
	{
		return connected != null;
	}

	private synchronized OmeaContext connected() throws OmeaException
	{
		if( connected == null ) throw OmeaErrors.contextNotConnected();
		return connected;
	}

	public ContextMetaData getMetaData()
	{
		return metadata;
	}

	public synchronized boolean isOpen()
	{
		return connected != null && connected.isOpen();
	}

	public OmeaObject get( OmeaObjectId id ) throws OmeaException
	{
		return connected().get( id );
	}

	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
	{
		return connected().get( id, errorIfNone );
	}

	public synchronized OmeaObject getCached( OmeaObjectId id )
	{
		// Without a connection this gives null instead of the not-connected error.
		return connected != null ? connected.getCached( id ) : null;
	}

	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		final OmeaContext context;
		synchronized( this ) { context = connected; }
		if( context != null ) return context.getCached( id, errorIfNone );
		// With no connection the object counts as unavailable, not as missing.
		if( errorIfNone ) throw new OmeaObjectUnavailableException( id );
		return null;
	}

	public void getLater( OmeaObjectId id, QueryMonitor monitor )
	{
		try
		{
			connected().getLater( id, monitor );
		}
		catch( OmeaException e )
		{
			// The not-connected error goes to the monitor rather than being thrown, as getLater
			// itself declares no exception.
			monitor.queryError( e );
		}
	}

	public QueryResult select( Query query, int maxAllowed )
	{
		final OmeaContext context;
		synchronized( this ) { context = connected; }
		if( context != null ) return context.select( query, maxAllowed );
		// The error is put off to the first hasNext or next, since select declares no exception.
		return new QueryResult() {
			public boolean hasNext() throws OmeaException
			{
				throw OmeaErrors.contextNotConnected();
			}

			public OmeaObject next() throws OmeaException
			{
				throw OmeaErrors.contextNotConnected();
			}
		};
	}

	public void selectLater( Query query, QueryMonitor monitor )
	{
		try
		{
			connected().selectLater( query, monitor );
		}
		catch( OmeaException e )
		{
			monitor.queryError( e );
		}
	}

	public IsolatedContext createTransaction() throws OmeaException
	{
		return connected().createTransaction();
	}

	/**
	 * Events from the connected context reach this context's own listeners unchanged.
	 */
	public void transactionCommited( TransactionNotice notice )
	{
		fireTransactionCommited( notice );
	}

	public void contextOpened()
	{
		fireContextOpened();
	}

	public void contextClosed()
	{
		fireContextClosed();
	}
}
