package torn.omea.framework.core;

import java.io.Serializable;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

/**
 * A condition on the objects of one pool; a context selects the objects that fit it.
 */
public interface Query extends Serializable
{
	/**
	 * The pool whose objects this query tests.
	 */
	public OmeaPool getPool();
	/** Tests the object, reading what it needs from the context. */
	public boolean fits( OmeaContext context, OmeaObjectId id ) throws OmeaException;
	/** Tests the object with the context's cached objects only; an object that does not exist fits nothing. */
	public boolean fitsCached( OmeaContext context, OmeaObjectId id ) throws OmeaObjectUnavailableException;
}
