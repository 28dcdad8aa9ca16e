package torn.schema.anchor;

import java.awt.Shape;

import torn.schema.util.PropertyHandlers;

/**
 * The look of an anchor's end. Its shape points up (towards negative y) with the tip at (0, start);
 * the connection line joins it at (0, end).
 */
public interface Arrow extends PropertyHandlers.LibraryResource {

    Shape getShape();

    /** The area that takes mouse presses; the shape itself when null. */
    Shape getActivateShape();

    /**
     * Start and end are distances along the shape's axis; end minus start is the length from the
     * tip to where the line joins.
     */
    int getStart();

    int getEnd();
}
