package torn.schema;

import java.awt.Point;

import javax.swing.Icon;

/**
 * Creates elements of a library in a schema from the points the user gives.
 */
public interface Template {

    SymbolLibrary getLibrary();

    String getName();

    Icon getIcon();

    /** How many points the user gives before the template is instantiated. */
    int getOutlinePointCount();

    /**
     * outlinePoints holds getOutlinePointCount points from the user.
     */
    void instantiate(Schema schema, Point[] outlinePoints) throws SchemaException;
}
