package torn.schema;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A symbol placed in a schema: it has a component that shows it and properties that store it.
 */
public interface Element {

    SymbolLibrary getLibrary();

    /**
     * The schema the library created this element for.
     */
    Schema getSchema();

    /** The name under which the library creates this kind of element. */
    String getElementClass();

    Icon getIcon();

    JComponent getComponent();

    /** The layer of the schema that the component is placed in; higher layers lie on top. */
    int getPreferredLayer();

    /**
     * The stored values; after setting several of them together, call validateProperties.
     */
    Properties getProperties();

    /** Tells whether the property can be left out when the element is stored. */
    boolean isRedundant(String property) throws SchemaException;

    /** Brings the element in line with its properties after they were set together. */
    void validateProperties() throws SchemaException;
}
