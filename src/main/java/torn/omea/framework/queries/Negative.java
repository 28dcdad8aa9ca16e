/*
 * Query that inverts another one: test runs the wrapped query through the inherited test helper
 * with the same context, id and cached flag and returns the opposite; the pool is the wrapped
 * query's pool.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;

public class Negative extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final Query a;

	public Negative( Query a )
	{
		this.a = a;
	}

	public Query getA()
	{
		return a;
	}

	public OmeaPool getPool()
	{
		return a.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return !test( a, context, id, cached );
	}
}
