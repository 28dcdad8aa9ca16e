/*
 * Contract for functions evaluated on an object id through a context. getResult may fetch what it
 * needs. getCachedResult reads only what the context already holds and reports unavailable or
 * missing objects. The tracer forms also report each object that is read. updateResult writes a
 * value back, and canBeUpdated tells whether that is allowed.
 */
package torn.omea.framework.functions;

import java.io.Serializable;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

/**
 * A function of the objects of a pool, read through a context; the cached forms read only what
 * the context holds already.
 */
public interface OmeaFunctionModel extends Serializable
{
	/**
	 * The pool whose ids the function takes; it may be null for constants, as FixedValue shows.
	 */
	public OmeaPool getPool();
	public Class getResultClass();
	public Object getResult( OmeaContext context, OmeaObjectId object ) throws OmeaException;
	public Object getResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer ) throws OmeaException;
	public Object getCachedResult( OmeaContext context, OmeaObjectId object ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
	public Object getCachedResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer ) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
	public boolean canBeUpdated();
	public void updateResult( OmeaContext context, OmeaObjectId object, Object value ) throws OmeaException;
}
