/*
 * Callbacks a properties owner fires with the name of a created, removed or changed property.
 */
package torn.schema.event;

import java.util.EventListener;

public interface PropertiesListener extends EventListener {

    void propertyChanged(PropertiesEvent e);

    void propertyAdded(PropertiesEvent e);

    void propertyRemoved(PropertiesEvent e);

    /** Several properties changed at once. */
    void propertiesChanged(PropertiesEvent e);
}
