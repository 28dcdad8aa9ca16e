package solvitix.customize;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel that stretches to any width in a vertical box but never grows taller than it needs.
 */
public class LimitHeightPanel extends JPanel {

    public LimitHeightPanel(LayoutManager layout) {
        super(layout);
    }

    @Override
    public Dimension getMaximumSize() {
        // Unbounded width lets a vertical box stretch the panel, while capping height at the
        // preferred size keeps it from growing.
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }
}
