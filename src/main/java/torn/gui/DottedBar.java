/*
 * Paints a grid of one-pixel dots three pixels apart inside an empty border made from the given
 * insets. Its preferred size is the insets plus six pixels each way. Its maximum size lets it
 * stretch without limit only along the chosen orientation.
 */
package torn.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A strip of dots within the given insets, two dots thick, that grows along its orientation
 * (HORIZONTAL or VERTICAL).
 */
public class DottedBar extends JComponent {
    private static final int THICKNESS = 6;
    private final boolean vertical;

    public DottedBar(int orientation, Insets insets) {
        vertical = orientation == SwingConstants.VERTICAL;
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        return new Dimension(in.left + in.right + THICKNESS, in.top + in.bottom + THICKNESS);
    }

    public Dimension getMaximumSize() {
        Dimension size = getPreferredSize();
        return vertical ? new Dimension(size.width, Integer.MAX_VALUE) : new Dimension(Integer.MAX_VALUE, size.height);
    }

    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        g.setColor(UIManager.getColor("controlShadow"));
        // The - 1 bound with a 3-pixel step fits two dots into the 6-pixel thickness: offsets 0
        // and 3 pass, 6 does not.
        for (int x = in.left; x < getWidth() - in.right - 1; x += 3)
            for (int y = in.top; y < getHeight() - in.bottom - 1; y += 3)
                g.fillRect(x, y, 1, 1);
    }
}
