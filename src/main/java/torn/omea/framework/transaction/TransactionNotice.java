/*
 * Serializable record of one committed transaction: its id and the ids it created, changed and
 * deleted. The constructor wraps each given set in an unmodifiable view, so readers cannot change
 * it through the getters, but it still shows later changes made to the caller's set. A null set
 * makes the constructor throw.
 */
package torn.omea.framework.transaction;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;

/**
 * What one committed transaction created, changed and deleted.
 */
public class TransactionNotice implements Serializable
{
	static final long serialVersionUID = 1L;

	private final Long transactionId;
	private final Set<OmeaObjectId> created;
	private final Set<OmeaObjectId> changed;
	private final Set<OmeaObjectId> deleted;

	public TransactionNotice( Long transactionId, Set<OmeaObjectId> created, Set<OmeaObjectId> changed, Set<OmeaObjectId> deleted )
	{
		this.transactionId = transactionId;
		this.created = Collections.unmodifiableSet( created );
		this.changed = Collections.unmodifiableSet( changed );
		this.deleted = Collections.unmodifiableSet( deleted );
	}

	public Long getTransactionId()
	{
		return transactionId;
	}

	public Set<OmeaObjectId> getCreatedObjects()
	{
		return created;
	}

	public Set<OmeaObjectId> getChangedObjects()
	{
		return changed;
	}

	public Set<OmeaObjectId> getDeletedObjects()
	{
		return deleted;
	}
}
