/*
 * Query on a pair pool that splits each pair id into its two halves and tests each half with its
 * own query, in the same mode.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;

/**
 * Pairs whose left id fits the left query and whose right id fits the right query.
 */
public class IdentityBranching extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final PairPool pool;
	private final Query left;
	private final Query right;

	public IdentityBranching( PairPool pool, Query left, Query right )
	{
		this.pool = pool;
		this.left = left;
		this.right = right;
	}

	public Query getLeft()
	{
		return left;
	}

	public Query getRight()
	{
		return right;
	}

	public OmeaPool getPool()
	{
		return pool;
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		// The id must be a PairPool.Id or the cast throws; the right half is tested only if the
		// left half fits.
		final PairPool.Id pair = ( PairPool.Id )id;
		return test( left, context, pair.getLeft(), cached ) && test( right, context, pair.getRight(), cached );
	}
}
