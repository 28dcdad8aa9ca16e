package torn.schema.anchor;

import torn.schema.Element;

/**
 * An element that docks to anchor targets.
 */
public interface Anchorable extends Element {

    /** The dock the element holds, null when free. */
    Dock getDock();

    /**
     * Listeners are told when the element moves, docks or undocks.
     */
    void addAnchorableListener(AnchorableListener listener);

    void removeAnchorableListener(AnchorableListener listener);
}
