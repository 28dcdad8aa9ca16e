/*
 * Query that follows a reference path from the object and tests another query on the object it
 * reaches. test casts the path's value to an id. A null target gives false without asking the
 * remote query; any other target is tested with the same context and cached flag. The pool is the
 * path's starting pool, not the remote query's pool.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaIdFunction;

/**
 * Objects whose path leads to an object that fits the remote query.
 */
public class RemoteQuery extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaIdFunction path;
	private final Query remote;

	public RemoteQuery( OmeaIdFunction path, Query remote )
	{
		this.path = path;
		this.remote = remote;
	}

	public OmeaIdFunction getPath()
	{
		return path;
	}

	public Query getRemote()
	{
		return remote;
	}

	public OmeaPool getPool()
	{
		return path.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		final OmeaObjectId target = ( OmeaObjectId )value( path, context, id, cached );
		return target != null && test( remote, context, target, cached );
	}
}
