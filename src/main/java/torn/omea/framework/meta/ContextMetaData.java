package torn.omea.framework.meta;

import torn.omea.framework.core.OmeaPool;

/**
 * Describes the pools of one kind of context; equal metadata describe the same pools.
 */
public interface ContextMetaData
{
	/**
	 * poolId is the kind of id OmeaPool.getId returns.
	 */
	public OmeaPool getPool( String poolId );
}
