/*
 * Passes every call through to the base context, except queries that QueryUtils.isAlwaysFalse
 * reports as never matching: select then returns an empty list result and selectLater completes
 * the monitor at once, both without reaching the base. It registers itself as the base's listener
 * in the constructor and forwards commit, open and close events to its own listeners unchanged.
 */
package torn.omea.framework.cache;

import java.util.Collections;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.AbstractContext;
import torn.omea.framework.core.std.ListQueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.IsolatedContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.utils.QueryUtils;

/**
 * Answers a query that can fit nothing without asking the base context.
 */
public class QueryOptimalizationContext extends AbstractContext implements ContextListener
{
	private final OmeaContext base;

	public QueryOptimalizationContext( OmeaContext base )
	{
		this.base = base;
		base.addContextListener( this );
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
		// Reads of a single object and transactions are not queries, so they go straight to the
		// base.
		return base.get( id );
	}

	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException
	{
		return base.get( id, errorIfNone );
	}

	public OmeaObject getCached( OmeaObjectId id )
	{
		return base.getCached( id );
	}

	public OmeaObject getCached( OmeaObjectId id, boolean errorIfNone ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		return base.getCached( id, errorIfNone );
	}

	public void getLater( OmeaObjectId id, QueryMonitor monitor )
	{
		base.getLater( id, monitor );
	}

	public QueryResult select( Query query, int maxAllowed )
	{
		// maxAllowed is not checked for the empty result, since no objects can exceed it.
		if( QueryUtils.isAlwaysFalse( query ) ) return new ListQueryResult( Collections.<OmeaObject>emptyList() );
		return base.select( query, maxAllowed );
	}

	public void selectLater( Query query, QueryMonitor monitor )
	{
		// The monitor gets only queryCompleted, with no performObject calls, just as for a query
		// that matches nothing.
		if( QueryUtils.isAlwaysFalse( query ) ) monitor.queryCompleted();
		else base.selectLater( query, monitor );
	}

	public IsolatedContext createTransaction() throws OmeaException
	{
		return base.createTransaction();
	}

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
