package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaPool;

/**
 * A function whose results are ids of the objects of its result pool.
 */
public interface OmeaIdFunction extends OmeaFunctionModel
{
	/**
	 * Reference resolves its slot in this pool, and KeyOfSimpleObjectId takes its key class from
	 * it.
	 */
	public OmeaPool getResultPool();
}
