/*
 * Compares the two functions' dates on one object, with both read in the same mode; only strictly
 * later dates fit, so equal dates do not.
 */
package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import java.util.Date;

/**
 * Objects whose left date is after the right one; a null date fits nothing.
 */
public class AfterDate extends ComparisonQuery
{
	static final long serialVersionUID = 1L;

	public AfterDate( OmeaFunctionModel left, OmeaFunctionModel right )
	{
		super( left, right );
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		// Each value is cast to Date, so a function that gives another type throws
		// ClassCastException.
		final Date l = ( Date )value( left, context, id, cached ), r = ( Date )value( right, context, id, cached );
		return l != null && r != null && l.after( r );
	}
}
