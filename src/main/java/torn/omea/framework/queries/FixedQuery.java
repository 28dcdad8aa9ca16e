/*
 * Constant query that ignores both the object and the context and gives the same answer in both
 * modes, so it never needs a fetch.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * All objects of the pool (true) or none (false).
 */
public class FixedQuery extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaPool pool;
	private final boolean result;

	public FixedQuery( OmeaPool pool, boolean result )
	{
		this.pool = pool;
		this.result = result;
	}

	public OmeaPool getPool()
	{
		return pool;
	}

	public boolean getResult()
	{
		return result;
	}

	/**
	 * No read happens here, so even an id that is missing from the context fits when result is
	 * true.
	 */
	boolean test( OmeaContext context, OmeaObjectId id, boolean cached )
	{
		return result;
	}
}
