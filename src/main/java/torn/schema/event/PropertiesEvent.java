package torn.schema.event;

import java.util.EventObject;

/**
 * A change of a property; the source is the owner of the properties (an element, a schema).
 */
public class PropertiesEvent extends EventObject {

    private final String property;

    public PropertiesEvent(Object source, String property) {
        super(source);
        this.property = property;
    }

    /**
     * The name of the property that changed, was added or was removed.
     */
    public String getProperty() {
        return property;
    }
}
