/*
 * Constant function: every getResult and getCachedResult form returns the stored value without
 * reading the context or telling the tracer, and updating it always throws.
 */
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

/**
 * Gives the same value for every object; it belongs to no pool (getPool is null).
 */
public class FixedValue implements OmeaFunctionModel
{
	static final long serialVersionUID = 1L;

	private final Object value;

	public FixedValue( Object value )
	{
		this.value = value;
	}

	public OmeaPool getPool()
	{
		return null;
	}

	public Class getResultClass()
	{
		// A null constant has no class of its own, so Object is reported as the widest type.
		return value != null ? value.getClass() : Object.class;
	}

	public Object getResult( OmeaContext context, OmeaObjectId object )
	{
		return value;
	}

	public Object getResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer )
	{
		return value;
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object )
	{
		return value;
	}

	public Object getCachedResult( OmeaContext context, OmeaObjectId object, AccessionTracer tracer )
	{
		return value;
	}

	public boolean canBeUpdated()
	{
		return false;
	}

	public void updateResult( OmeaContext context, OmeaObjectId object, Object value ) throws OmeaException
	{
		throw new OmeaException( "A fixed value cannot be changed" );
	}

	public String toString()
	{
		// Strings are quoted so they read as literals; for example "abc" prints as 'abc', 5 prints
		// as 5, and a null value prints as null.
		return value instanceof String ? "'" + value + "'" : String.valueOf( value );
	}
}
