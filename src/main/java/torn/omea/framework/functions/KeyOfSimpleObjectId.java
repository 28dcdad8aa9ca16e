/*
 * Function that takes the id produced by the wrapped id function and returns that id's key,
 * treating the result pool as a SimplePool. Each read form delegates to the matching form of the
 * wrapped function, so cached reads, tracing and exceptions pass through unchanged, and only the
 * final id is unwrapped. The key is read-only.
 */
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

/**
 * The key of the simple-pool id that the source function gives.
 */
public class KeyOfSimpleObjectId implements OmeaFunctionModel
{
	static final long serialVersionUID = 1L;

	private final OmeaIdFunction exp;

	public KeyOfSimpleObjectId( OmeaIdFunction exp )
	{
		this.exp = exp;
	}

	private static Object key( Object id )
	{
		// A null id yields a null key instead of failing; a non-null id that is not a
		// SimplePool.Id throws ClassCastException.
		return id != null ? ( ( SimplePool.Id )id ).getKey() : null;
	}

	public OmeaPool getPool()
	{
		return exp.getPool();
	}

	public Class getResultClass()
	{
		// The result pool is cast to SimplePool, so wrapping a function whose result pool is of
		// another kind fails here.
		return ( ( SimplePool )exp.getResultPool() ).getKeyClass();
	}

	public Object getResult( OmeaContext context, OmeaObjectId object ) throws OmeaException
	{
		return key( exp.getResult( context, object ) );
	}

	public Object getResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer ) throws OmeaException
	{
		return key( exp.getResult( context, object, tracer ) );
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		return key( exp.getCachedResult( context, object ) );
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
	{
		return key( exp.getCachedResult( context, object, tracer ) );
	}

	public boolean canBeUpdated()
	{
		return false;
	}

	public void updateResult( OmeaContext context, OmeaObjectId object, Object value ) throws OmeaException
	{
		throw new OmeaException( "The key of an object cannot be changed" );
	}

	public String toString()
	{
		// Applied directly to the identity, it prints just key; otherwise it prints the wrapped
		// function's text followed by .key.
		return exp instanceof OmeaId ? "key" : exp + ".key";
	}
}
