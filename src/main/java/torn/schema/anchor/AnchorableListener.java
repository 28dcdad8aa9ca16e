package torn.schema.anchor;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event's source is the anchor that changed.
 */
public interface AnchorableListener extends EventListener {

    /** The anchor (the source) moved, docked or undocked. */
    void anchorableChange(EventObject e);
}
