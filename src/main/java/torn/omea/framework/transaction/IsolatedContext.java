package torn.omea.framework.transaction;

import java.util.Collection;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;

/**
 * One open transaction: it sees its own changes, and commits them all or none.
 */
public interface IsolatedContext
{
	public Object getTransactionId();
	public QueryResult select( Query query );
	public OmeaObject get( OmeaObjectId id ) throws OmeaException;
	public OmeaObject get( OmeaObjectId id, boolean errorIfNone ) throws OmeaException;
	/**
	 * Stores the given object versions (OmeaObject elements) in the transaction; a version that is
	 * not permanent deletes its object.
	 */
	public void updateObjects( Collection<OmeaObject> objects ) throws OmeaException;
	/** A new, not yet permanent object: the one the query names by id, or a new id of its pool. */
	public OmeaObject buildTransitoryObject( Query query ) throws OmeaException;
	public TransactionNoticeDeliverConfirmation commitAndClose() throws OmeaException;
	public void rollbackAndClose() throws OmeaException;
}
