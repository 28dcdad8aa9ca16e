package torn.schema;

import torn.schema.event.PropertiesListener;

/**
 * A set of named values, each with the handler that stores it.
 */
public interface Properties {

    boolean containsProperty(String name);

    /** Returns the property names in their order. */
    String[] getNames();

    /**
     * The handler given when the property was created.
     */
    PropertyHandler getHandler(String name) throws SchemaException;

    Object getValue(String name) throws SchemaException;

    void putValue(String name, Object value) throws SchemaException;

    /**
     * Adds a property that does not exist yet; putValue changes existing values.
     */
    void create(String name, Object value, PropertyHandler handler) throws SchemaException;

    void remove(String name) throws SchemaException;

    void addPropertiesListener(PropertiesListener listener);

    void removePropertiesListener(PropertiesListener listener);
}
