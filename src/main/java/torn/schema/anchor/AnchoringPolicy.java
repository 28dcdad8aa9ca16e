package torn.schema.anchor;

import java.awt.geom.Point2D;

import torn.schema.Schema;

/**
 * Decides where an anchor docks.
 */
public interface AnchoringPolicy {

    /**
     * Returns the dock for an anchor brought to the point: the current dock moved, a new dock, or
     * null when no target takes it there.
     */
    Dock dock(Schema schema, Dock current, Point2D point);
}
