package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/**
 * Makes the objects of a pool; signObject closes a version for writing once it is stored.
 */
public interface OmeaObjectFactory
{
	/**
	 * exists sets whether the object starts out permanent (existing) or as a new one.
	 */
	public OmeaObject createObject( OmeaObjectId id, boolean exists ) throws OmeaException;
	public void signObject( OmeaObject object );
}
