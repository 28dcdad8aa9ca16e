/*
 * Shared base for contexts that passes open, close and commit events to registered listeners and
 * turns the blocking get and select into background calls. Each getLater or selectLater starts a
 * new thread, so the monitor's callbacks arrive off the caller's thread. The thread hands objects
 * to performObject, then ends with queryCompleted, or with queryError if an OmeaException is
 * raised. Subclasses supply get, the two-argument select and the moments at which to fire the
 * events.
 */
package torn.omea.framework.core.std;

import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.TraceableThread;

/**
 * Base of contexts: keeps the context listeners, and runs getLater and selectLater on a thread of
 * their own through get and select.
 */
public abstract class AbstractContext implements OmeaContext
{
	/**
	 * Copy-on-write, so the fire methods can iterate while listeners are added or removed from
	 * other threads without any locking here.
	 */
	private final CopyOnWriteArrayList<ContextListener> listeners = new CopyOnWriteArrayList<ContextListener>();

	public void addContextListener( ContextListener listener )
	{
		listeners.add( listener );
	}

	public void removeContextListener( ContextListener listener )
	{
		listeners.remove( listener );
	}

	protected void fireContextOpened()
	{
		for( ContextListener listener : listeners ) listener.contextOpened();
	}

	protected void fireContextClosed()
	{
		for( ContextListener listener : listeners ) listener.contextClosed();
	}

	protected void fireTransactionCommited( torn.omea.framework.transaction.TransactionNotice notice )
	{
		for( ContextListener listener : listeners ) listener.transactionCommited( notice );
	}

	public QueryResult select( Query query )
	{
		return select( query, 0 );
	}

	public void getLater( final OmeaObjectId id, final QueryMonitor monitor )
	{
		new TraceableThread( "Omea query - " + id ) {
			public void run()
			{
				try
				{
					// queryCompleted is reached only if get returned; an OmeaException from get
					// skips it and goes to queryError instead.
					monitor.performObject( get( id ) );
					monitor.queryCompleted();
				}
				catch( OmeaException e )
				{
					monitor.queryError( e );
				}
			}
		}.start();
	}

	public void selectLater( final Query query, final QueryMonitor monitor )
	{
		new TraceableThread( "Omea query - " + query ) {
			public void run()
			{
				try
				{
					final QueryResult result = select( query );
					while( result.hasNext() ) monitor.performObject( result.next() );
					monitor.queryCompleted();
				}
				catch( OmeaException e )
				{
					monitor.queryError( e );
				}
			}
		}.start();
	}
}
