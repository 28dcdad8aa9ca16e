package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Told of every object a function reads, so a change of one of them can refresh the result.
 */
public interface AccessionTracer
{
	/**
	 * Called with the id of each object read while a result is computed.
	 */
	public void objectAccessed( OmeaObjectId id );
}
