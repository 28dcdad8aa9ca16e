/*
 * Reference slot whose target id is kept in a CubeObject's cubeData, at an index obtained from the
 * pool when the slot is created. Reads and writes cast the object to CubeObject.
 */
package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

class CubeReference extends ObjectReference
{
    private final StandardPool pool;
    private final String       slot;
    private final StandardPool target;
    private final boolean      readonly;

    public CubeReference( StandardPool pool, String slot, StandardPool target, boolean readonly )
    {
        this.pool     = pool;
        this.slot     = slot;
        this.target   = target;
        this.readonly = readonly;
        // The index comes from pool.getExclusiveCubeSlot and stays fixed for the life of this
        // slot.
        slotIndex = pool.getExclusiveCubeSlot();
    }

    private final int slotIndex;

    public OmeaObjectId getReference( OmeaObject object )
    {
        return ( OmeaObjectId )( ( CubeObject )object ).getCubeData( slotIndex );
    }

    /**
     * Stores through setCubeData, so the owning context is notified. Read-only checks are done in
     * CubeObject.setReference, not here.
     */
    public void setReference( OmeaObject object, OmeaObjectId target )
    {
        ( ( CubeObject )object ).setCubeData( slotIndex, target );
    }

    public OmeaPool getPool()
    {
        return pool;
    }

    public OmeaPool getReferencedPool()
    {
        return target;
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    public String getSlot()
    {
        return slot;
    }
}
