package torn.schema;

import java.util.Collection;

import torn.schema.event.SchemaListener;
import torn.schema.util.InteractionMode;

/**
 * A diagram: the elements placed in it, the active one among them and the mode of interaction.
 */
public interface Schema {

    SchemaProject getProject();

    /** The schema's own settings, such as its colours. */
    Properties getProperties();

    /** The elements in the order they were added. */
    Collection<Element> getElements();

    /**
     * Can fail with SchemaException, unlike removeElement.
     */
    void addElement(Element element) throws SchemaException;

    /** Removes the element; an element not in the schema is ignored. */
    void removeElement(Element element);

    Element getActiveElement();

    void activateElement(Element element);

    InteractionMode getInteractionMode();

    /**
     * Listeners hear about added and removed elements, focus, selection and interaction mode
     * changes.
     */
    void addSchemaListener(SchemaListener listener);

    void removeSchemaListener(SchemaListener listener);

    /** Reports an error that arose while the user worked with the schema. */
    void notifyError(SchemaException error);
}
