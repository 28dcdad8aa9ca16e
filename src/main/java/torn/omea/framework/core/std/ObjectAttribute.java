package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObject;

/**
 * A slot whose value is a plain value of the attribute class.
 */
public abstract class ObjectAttribute extends ObjectSlot
{
    /**
     * The class of the values that getValue returns and setValue takes.
     */
    public abstract Class getAttributeClass();
    public abstract Object getValue( OmeaObject object );
    public abstract void setValue( OmeaObject object, Object value );
}
