package torn.omea.framework.queries;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctionModel;

/**
 * A query comparing two functions' values on each object; its pool is the first function's that
 * has one.
 */
public abstract class ComparisonQuery extends AbstractQuery
{
	static final long serialVersionUID = 1L;

	final OmeaFunctionModel left;
	final OmeaFunctionModel right;

	ComparisonQuery( OmeaFunctionModel left, OmeaFunctionModel right )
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
		// Falls back to right's pool when left has none; the result is null when neither has one.
		return left.getPool() != null ? left.getPool() : right.getPool();
	}
}
