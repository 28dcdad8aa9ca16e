package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * DefaultMarkPainter paints the mark by drawing the border of the fragment.
 * Its default color is dark red.
 */
public class DefaultMarkPainter implements MarkPainter {
    /**
     * Color of the block marker.
     */
    private Color color = new Color(128, 0, 0);

    /**
     * Paints the mark
     * @param g   graphics to paint to
     * @param r   rectangle within graphic, which should represent the fragment
     */
    public void paintMark(Graphics g, Rectangle r) {
        g.setColor(color);
        // One is subtracted from width and height because drawRect covers width + 1 by height + 1
        // pixels, and the border must stay inside r.
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    }

    /**
     * Gets information, that painting should be decorated over text.
     */
    public boolean shouldBePaintingOverText() {
        // Always returning true asks for the mark to be drawn above the text.
        return true;
    }

    /**
     * Sets the color used for painting of mark.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Gets the color used for painting mark.
     */
    public Color getColor() {
        return color;
    }
}
