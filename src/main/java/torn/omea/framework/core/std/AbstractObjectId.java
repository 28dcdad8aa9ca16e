/*
 * Base for identifiers that belong to a pool. It keeps the pool reference, serializes it with the
 * id, and builds toString through QueryUtils, while subclasses add the identifying fields and
 * equality.
 */
package torn.omea.framework.core.std;

import java.io.Serializable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.utils.QueryUtils;

public abstract class AbstractObjectId implements OmeaObjectId, Serializable
{
	static final long serialVersionUID = 7304871327648372332L;
	
	protected final OmeaPool pool;

	public OmeaPool getPool()
	{
		return pool;
	}
	
	public String toString()
	{
		return QueryUtils.generateToString( this );
	}
	
	protected AbstractObjectId( OmeaPool pool )
	{
		this.pool=pool;
	}
}
