package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import java.util.Date;

/**
 * Objects whose left date is after the right one; a null date fits nothing.
 */
public class AfterDate extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaFunctionModel left;
	private final OmeaFunctionModel right;

	public AfterDate( OmeaFunctionModel left, OmeaFunctionModel right )
	{
		this.left = left;
		this.right = right;
	}

	public OmeaFunctionModel getLeft()
	{
		return left;
	}

	public OmeaFunctionModel getRight()
	{
		return right;
	}

	public OmeaPool getPool()
	{
		return left.getPool() != null ? left.getPool() : right.getPool();
	}

	boolean test( OmeaContext context, OmeaObjectId id, boolean cached ) throws OmeaException
	{
		final Date l = ( Date )value( left, context, id, cached ), r = ( Date )value( right, context, id, cached );
		return l != null && r != null && l.after( r );
	}
}
