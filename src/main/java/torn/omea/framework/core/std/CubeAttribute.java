/*
 * Attribute whose value lives in one cell of a CubeObject's data, at an index taken from the pool
 * once at construction; reads and writes cast the object to CubeObject and use that index.
 */
package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaPool;

/**
 * Attribute slot stored in one cube cell of the owning pool.
 */
class CubeAttribute extends ObjectAttribute
{
    private final StandardPool pool;
    private final String       slot;
    private final Class        attributeClass;
    private final boolean      readonly;
    private final int          slotIndex;

    public CubeAttribute( StandardPool pool, String slot, Class attributeClass, boolean readonly )
    {
        this.pool           = pool;
        this.slot           = slot;
        this.attributeClass = attributeClass;
        this.readonly       = readonly;
        // The index is fixed here, and getValue and setValue both rely on it never changing for
        // this attribute.
        slotIndex = pool.getExclusiveCubeSlot();
    }

    public Object getValue( OmeaObject object )
    {
        // An object that is not a CubeObject makes this cast throw ClassCastException.
        return ( ( CubeObject )object ).getCubeData( slotIndex );
    }

    public void setValue( OmeaObject object, Object value )
    {
        ( ( CubeObject )object ).setCubeData( slotIndex, value );
    }

    public Class getAttributeClass()
    {
        return attributeClass;
    }

    public OmeaPool getPool()
    {
        return pool;
    }

    public String getSlot()
    {
        return slot;
    }

    public boolean isReadonly()
    {
        return readonly;
    }
}
