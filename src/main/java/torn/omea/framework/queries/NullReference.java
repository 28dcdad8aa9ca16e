/*
 * Query that holds when following the id function from the object gives null; the pool is the
 * path's starting pool. For the same path it never overlaps RemoteQuery, which is false whenever
 * that value is null.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaIdFunction;

/**
 * Objects whose path leads nowhere.
 */
public class NullReference extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaIdFunction path;

	public NullReference( OmeaIdFunction path )
	{
		this.path = path;
	}

	public OmeaIdFunction getPath()
	{
		return path;
	}

	public OmeaPool getPool()
	{
		return path.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return value( path, context, id, cached ) == null;
	}
}
