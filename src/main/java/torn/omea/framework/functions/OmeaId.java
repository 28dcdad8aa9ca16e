/*
 * Identity function on one pool: every result form returns the argument id itself, so it serves as
 * the root of id paths, and its result pool equals its argument pool.
 */
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

/**
 * The identity: applied to an object of the pool it gives the object's own id.
 */
public class OmeaId implements OmeaIdFunction
{
	static final long serialVersionUID = 1L;

	private final OmeaPool pool;

	public OmeaId( OmeaPool pool )
	{
		this.pool = pool;
	}

	public OmeaPool getPool()
	{
		return pool;
	}

	public OmeaPool getResultPool()
	{
		return pool;
	}

	public Class getResultClass()
	{
		return OmeaObjectId.class;
	}

	public Object getResult( OmeaContext context, OmeaObjectId object )
	{
		// The id is returned without consulting the context, so even a cached read succeeds for an
		// object that is not held or does not exist.
		return object;
	}

	public Object getResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer )
	{
		return object;
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object )
	{
		return object;
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer )
	{
		return object;
	}

	public boolean canBeUpdated()
	{
		return false;
	}

	public void updateResult( OmeaContext context, OmeaObjectId object, Object value ) throws OmeaException
	{
		throw new OmeaException( "The identity of an object cannot be changed" );
	}

	public String toString()
	{
		// Printed as the pool's id, so a path printed from this root starts with that name.
		return pool.getId();
	}
}
