/*
 * Constant function that yields one fixed object id and reports that id's pool as its result pool,
 * while, as a FixedValue, it belongs to no pool itself.
 */
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * Gives the same object id for every object.
 */
public class FixedOmeaId extends FixedValue implements OmeaIdFunction
{
	static final long serialVersionUID = 1L;

	private final OmeaObjectId id;

	public FixedOmeaId( OmeaObjectId id )
	{
		super( id );
		this.id = id;
	}

	public Class getResultClass()
	{
		return OmeaObjectId.class;
	}

	public OmeaPool getResultPool()
	{
		return id.getPool();
	}
}
