package torn.schema.anchor;

import java.awt.geom.Point2D;

import torn.schema.Element;
import torn.util.FormatHandler;

/**
 * An element that anchors dock to.
 */
public interface AnchorTarget extends Element {

    /** A new dock at the place of the border nearest to the point. */
    Dock getDock(Point2D point);

    /** The place of the border nearest to the point. */
    Point2D getDockPoint(Point2D point);

    /** Stores a dock of this target as text, and makes a dock of this target from such text. */
    FormatHandler getDockFormatHandler();
}
