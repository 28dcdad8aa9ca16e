/*
 * Callbacks a schema fires when elements are added or removed, the active element changes, or the
 * interaction mode switches; DefaultSchema sends selectionChanged and focusChanged together on
 * each activation.
 */
package torn.schema.event;

import java.util.EventListener;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.util.InteractionMode;

public interface SchemaListener extends EventListener {

    void elementAdded(Schema schema, Element element);

    void elementRemoved(Schema schema, Element element);

    /** The active element changed. */
    void focusChanged(Schema schema);

    void selectionChanged(Schema schema, Element element);

    void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now);
}
