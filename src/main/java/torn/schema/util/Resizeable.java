package torn.schema.util;

import java.awt.Rectangle;

/**
 * An element whose component the user drags or resizes through a handle frame.
 */
public interface Resizeable {

    /**
     * @param bounds the bounds the user gave the component, in schema coordinates.
     * @param handle the handle dragged (see HandleFrame).
     */
    void resized(Rectangle bounds, int handle);
}
