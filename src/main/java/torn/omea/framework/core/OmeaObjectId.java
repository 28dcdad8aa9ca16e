package torn.omea.framework.core;

/**
 * Identity of an object; the pool it belongs to tells its slots.
 */
public interface OmeaObjectId
{
	/**
	 * Every id reports its pool, and the pool tells which slots the object has.
	 */
	public OmeaPool getPool();
}
