/*
 * Query that holds for the one object whose id equals the stored id; the pool comes from that id,
 * and the context and cached flag play no part.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * The one object with the given id.
 */
public class ObjectIdentity extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaObjectId id;

	public ObjectIdentity( OmeaObjectId id )
	{
		this.id = id;
	}

	public OmeaObjectId getId()
	{
		return id;
	}

	public OmeaPool getPool()
	{
		return id.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId object, boolean cached )
	{
		return id.equals( object );
	}
}
