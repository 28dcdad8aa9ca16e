/*
 * Query that holds for an object when the left and right function values, each computed through
 * the inherited value helper with the same context, id and cached flag, are judged equal by
 * JavaUtils.eq.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.utils.JavaUtils;

/**
 * Objects for which both functions give equal values.
 */
public class IsEqual extends ComparisonQuery
{
	static final long serialVersionUID = 1L;

	public IsEqual( OmeaFunctionModel left, OmeaFunctionModel right )
	{
		super( left, right );
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		return JavaUtils.eq( value( left, context, id, cached ), value( right, context, id, cached ) );
	}
}
