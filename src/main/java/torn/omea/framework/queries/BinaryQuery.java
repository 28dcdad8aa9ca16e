package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;

/**
 * A query joining two queries over the first one's pool.
 */
public abstract class BinaryQuery extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	final Query a;
	final Query b;

	BinaryQuery( Query a, Query b )
	{
		this.a = a;
		this.b = b;
	}

	public Query getA()
	{
		return a;
	}

	public Query getB()
	{
		return b;
	}

	public OmeaPool getPool()
	{
		// Only a's pool is used; b's pool is never consulted.
		return a.getPool();
	}
}
