package torn.editor.marker;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a mark within the given rectangle.
 */
public interface MarkPainter {
    /**
     * r is in the painter component's own coordinates, so it always starts at 0,0.
     */
    public void paintMark(Graphics g, Rectangle r);

    /**
     * @return true if the mark is painted over the text, false if the text is repainted over it
     */
    public boolean shouldBePaintingOverText();
}
