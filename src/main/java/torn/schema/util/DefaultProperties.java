/*
 * Keeps named property values and their handlers in maps guarded by the object's monitor, and
 * tells listeners after each create, remove or actual change. Listener calls run outside the lock,
 * so a listener may read or change these properties again. Every event carries the owner as its
 * source.
 */
package torn.schema.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.schema.Properties;
import torn.schema.PropertyHandler;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;

/**
 * Properties kept in a map, created and removed at will; events name the owner as their source.
 */
public class DefaultProperties implements Properties {

    private final Object owner;
    /**
     * Insertion-ordered, so getNames lists properties in the order they were created; this map's
     * keys alone decide whether a property exists, so a property whose value is null still exists.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * A handler may be null; getHandler then returns null for an existing property.
     */
    private final Map<String, PropertyHandler> handlers = new LinkedHashMap<>();
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being sent.
     */
    private final List<PropertiesListener> listeners = new CopyOnWriteArrayList<>();

    public DefaultProperties(Object owner) {
        this.owner = owner;
    }

    public synchronized boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public synchronized String[] getNames() {
        return values.keySet().toArray(new String[0]);
    }

    /**
     * Callers hold the monitor; an unknown name throws instead of reading as null.
     */
    private void check(String name) throws SchemaException {
        if (!values.containsKey(name)) throw new SchemaException("No property " + name);
    }

    public synchronized PropertyHandler getHandler(String name) throws SchemaException {
        check(name);
        return handlers.get(name);
    }

    public synchronized Object getValue(String name) throws SchemaException {
        check(name);
        return values.get(name);
    }

    public void putValue(String name, Object value) throws SchemaException {
        synchronized (this) {
            check(name);
            // Objects.equals compares null safely; setting an equal value, including null over
            // null, sends no event.
            if (Objects.equals(values.get(name), value)) return;
            values.put(name, value);
        }
        for (PropertiesListener l : listeners) l.propertyChanged(new PropertiesEvent(owner, name));
    }

    public void create(String name, Object value, PropertyHandler handler) throws SchemaException {
        synchronized (this) {
            // Duplicate names throw, so create cannot overwrite a value or handler.
            if (values.containsKey(name)) throw new SchemaException("Property " + name + " exists");
            values.put(name, value);
            handlers.put(name, handler);
        }
        for (PropertiesListener l : listeners) l.propertyAdded(new PropertiesEvent(owner, name));
    }

    public void remove(String name) throws SchemaException {
        synchronized (this) {
            check(name);
            values.remove(name);
            handlers.remove(name);
        }
        for (PropertiesListener l : listeners) l.propertyRemoved(new PropertiesEvent(owner, name));
    }

    public void addPropertiesListener(PropertiesListener listener) {
        listeners.add(listener);
    }

    public void removePropertiesListener(PropertiesListener listener) {
        listeners.remove(listener);
    }
}
