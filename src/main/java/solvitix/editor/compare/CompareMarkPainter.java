/*
 * Paints the highlight for one compared block: a faint full-width band and its border lines. The
 * separator panel reuses these colors for its connecting shapes.
 */
package solvitix.editor.compare;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import torn.editor.marker.MarkPainter;

public class CompareMarkPainter implements MarkPainter
{
    public static final Color BORDER = new Color (96, 96, 96);
    public static final Color LIGHT_BORDER = new Color (240, 240, 240);
    public static final Color BACKGROUND = new Color (0, 0, 0, 8);
    /**
     * Chooses which end of a one-pixel line's gradient is dark: true makes it darken from x=0
     * toward the right edge.
     */
    private final boolean left;

    public CompareMarkPainter (boolean left)
    {
        this.left = left;
    }
    public void paintMark (Graphics g, Rectangle rectangle)
    {
        if (rectangle == null)
            return;
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint (BACKGROUND);
        // The band always starts at x=0 whatever rectangle.x is, and a null rectangle paints
        // nothing.
        g.fillRect (0, rectangle.y, rectangle.width, rectangle.height);
        if (rectangle.height == 1)
        {
            ((Graphics2D) g).setPaint (new GradientPaint (0, 0, left ? LIGHT_BORDER : BORDER, rectangle.width, 0, left ? BORDER : LIGHT_BORDER));
            g.drawLine (0, rectangle.y, rectangle.width, rectangle.y);
        }
        else
        {
            ((Graphics2D) g).setPaint (left ? BORDER : BORDER);
            g.drawLine (0, rectangle.y, rectangle.width, rectangle.y);
            // Taller blocks get a top and a bottom line, the bottom one at y+height-1, the last
            // row inside the rectangle.
            g.drawLine (0, rectangle.y + rectangle.height - 1, rectangle.width, rectangle.y + rectangle.height - 1);
        }
    }

    public boolean shouldBePaintingOverText ()
    {
        return true;
    }
}
