/*
 * Abstract slot type for references. Implementations report which pool the referenced ids belong
 * to, and read or write the referenced id for a given object; a write may throw OmeaException.
 */
package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

public abstract class ObjectReference extends ObjectSlot
{
    public abstract OmeaPool getReferencedPool();
    public abstract OmeaObjectId getReference( OmeaObject object );
    public abstract void setReference( OmeaObject object, OmeaObjectId target ) throws OmeaException;
}
