package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;

/**
 * A view of the objects of the pools of one metadata: reads them by id or by query, tells its
 * listeners of committed transactions, and opens transactions.
 */
public interface OmeaContext
{
	public ContextMetaData getMetaData();
	public boolean isOpen();

	/** The object, or an error when it does not exist. */
	public OmeaObject get( OmeaObjectId id ) throws OmeaException;
	/** The object; when it does not exist, an error if errorIfNone, else null. */
	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException;
	/** The object if this context holds it already, else null. */
	public OmeaObject getCached( OmeaObjectId id );
	/**
	 * The object if this context holds it already; else an OmeaObjectUnavailableException if
	 * errorIfNone, or null. An object known not to exist gives OmeaObjectDoesNotExistException
	 * (or null).
	 */
	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
	/**
	 * The object, or an error, is given to the monitor; nothing is thrown to the caller.
	 */
	public void getLater( OmeaObjectId id, QueryMonitor monitor );

	/**
	 * The same as select with maxAllowed 0, which sets no limit.
	 */
	public QueryResult select( Query query );
	/** maxAllowed above 0 makes a larger result an error (TooManyObjectsException). */
	public QueryResult select( Query query, int maxAllowed );
	/**
	 * The objects, then completion or an error, are given to the monitor.
	 */
	public void selectLater( Query query, QueryMonitor monitor );

	public IsolatedContext createTransaction() throws OmeaException;

	/**
	 * Listeners get transactionCommited, contextOpened and contextClosed.
	 */
	public void addContextListener( ContextListener listener );
	public void removeContextListener( ContextListener listener );
}
