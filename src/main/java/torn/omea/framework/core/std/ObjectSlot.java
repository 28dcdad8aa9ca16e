package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaPool;

/**
 * A named slot of the objects of a pool.
 */
public abstract class ObjectSlot
{
    public abstract OmeaPool getPool();
    /**
     * The slot name, as used by name in OmeaPool and OmeaObject.
     */
    public abstract String getSlot();
    public abstract boolean isReadonly();
}
