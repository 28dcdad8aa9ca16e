package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.utils.JavaUtils;

/**
 * Objects for which both functions give equal values.
 */
public class IsEqual extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	private final OmeaFunctionModel left;
	private final OmeaFunctionModel right;

	public IsEqual( OmeaFunctionModel left, OmeaFunctionModel right )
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
		return JavaUtils.eq( value( left, context, id, cached ), value( right, context, id, cached ) );
	}
}
