/*
 * Wraps another Properties and forwards every call to it. putValue, create and remove first ask
 * their own action whether the property name is allowed. A refusal throws SchemaException naming
 * the action and the property, and the wrapped properties are left untouched. Names, handlers,
 * values and listeners pass straight through.
 */
package torn.schema.util;

import torn.schema.Properties;
import torn.schema.PropertyHandler;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesListener;

/**
 * A view of other properties that lets through only the creations, changes and removals its
 * actions allow; reading and listening are always allowed.
 */
public class RestrictedProperties implements Properties {

    /** Decides, by property name, whether an action is allowed. */
    public interface RestrictedAction {
        boolean allowAction(String name);
    }

    /**
     * Passing this for an action refuses that action for every name.
     */
    public static final RestrictedAction ALWAYS_DENY = new RestrictedAction() {
        public boolean allowAction(String name) {
            return false;
        }
    };

    private final Properties properties;
    private final RestrictedAction create;
    private final RestrictedAction put;
    private final RestrictedAction remove;

    /**
     * Actions are not checked here; a null action fails with NullPointerException only when its
     * kind of change is tried.
     */
    public RestrictedProperties(Properties properties, RestrictedAction create, RestrictedAction put, RestrictedAction remove) {
        this.properties = properties;
        this.create = create;
        this.put = put;
        this.remove = remove;
    }

    /**
     * what is the verb shown in the message, for example "Not allowed to change property bounds".
     */
    private static void allow(RestrictedAction action, String what, String name) throws SchemaException {
        if (!action.allowAction(name)) throw new SchemaException("Not allowed to " + what + " property " + name);
    }

    public boolean containsProperty(String name) {
        return properties.containsProperty(name);
    }

    public String[] getNames() {
        return properties.getNames();
    }

    public PropertyHandler getHandler(String name) throws SchemaException {
        return properties.getHandler(name);
    }

    public Object getValue(String name) throws SchemaException {
        return properties.getValue(name);
    }

    public void putValue(String name, Object value) throws SchemaException {
        allow(put, "change", name);
        properties.putValue(name, value);
    }

    public void create(String name, Object value, PropertyHandler handler) throws SchemaException {
        allow(create, "create", name);
        properties.create(name, value, handler);
    }

    public void remove(String name) throws SchemaException {
        allow(remove, "remove", name);
        properties.remove(name);
    }

    /**
     * Listeners go onto the wrapped properties; this wrapper keeps no list of its own.
     */
    public void addPropertiesListener(PropertiesListener listener) {
        properties.addPropertiesListener(listener);
    }

    public void removePropertiesListener(PropertiesListener listener) {
        properties.removePropertiesListener(listener);
    }
}
