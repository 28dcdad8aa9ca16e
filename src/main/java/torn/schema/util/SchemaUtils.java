/*
 * Gives the shared drawing strokes, readers for the schema's colour properties, and a clamp for
 * element bounds.
 */
package torn.schema.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;

import torn.schema.Schema;
import torn.schema.SchemaException;

public final class SchemaUtils {

    private SchemaUtils() {
    }

    public static final Stroke defaultStroke = new BasicStroke(1.0f);
    public static final Stroke strongStroke = new BasicStroke(2.0f);
    /**
     * Draws dashes and gaps of 4 units each, starting at phase 0, with square butt ends.
     */
    public static final Stroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f);

    /** Smallest width and height of a bounds rectangle. */
    static final int MIN_SIZE = 16;

    /**
     * The value is cast to Color: null passes through, and any other type throws
     * ClassCastException.
     */
    public static Color getBackgroundColor(Schema schema) throws SchemaException {
        return (Color)schema.getProperties().getValue(DefaultSchema.BACKGROUND);
    }

    public static Color getForegroundColor(Schema schema) throws SchemaException {
        return (Color)schema.getProperties().getValue(DefaultSchema.FOREGROUND);
    }

    public static Color getFocusedColor(Schema schema) throws SchemaException {
        return (Color)schema.getProperties().getValue(DefaultSchema.FOCUSED);
    }

    /**
     * Keeps bounds inside the schema (no negative location) and no smaller than the minimum size.
     */
    public static void validateBounds(Rectangle bounds) {
        // Edits the rectangle in place and sets lower limits only; for example, (-5, 3, 10, 40)
        // becomes (0, 3, 16, 40).
        bounds.x = Math.max(0, bounds.x);
        bounds.y = Math.max(0, bounds.y);
        bounds.width = Math.max(MIN_SIZE, bounds.width);
        bounds.height = Math.max(MIN_SIZE, bounds.height);
    }
}
