/*
 * Query that holds for an object exactly when the expression, evaluated through the inherited
 * value helper with the caller's context, id and cached flag, gives null. For the same expression
 * it is the complement of IsNotNull, and it reports the expression's pool as its own.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;

/**
 * Objects for which the function gives null.
 */
public class IsNull extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaFunctionModel expression;

	public IsNull( OmeaFunctionModel expression )
	{
		this.expression = expression;
	}

	public OmeaFunctionModel getExpression()
	{
		return expression;
	}

	public OmeaPool getPool()
	{
		return expression.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return value( expression, context, id, cached ) == null;
	}
}
