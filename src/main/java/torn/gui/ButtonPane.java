/*
 * Lays out buttons and spacers in a single line with its own layout manager. Each layout pass
 * works out one common button size from the visible buttons, sizes each visible component from it,
 * and places the components GAP apart from a start point set by the alignment. The setters store
 * their value and call revalidate, so the next pass uses it.
 */
package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A row (HORIZONTAL) or column (VERTICAL) of buttons and separators, placed at the start, the
 * centre or the end of the pane (align LEFT/TOP, CENTER, RIGHT/BOTTOM). Buttons may share one
 * size and have a minimum width.
 */
public class ButtonPane extends JPanel implements SwingConstants {
    private static final int GAP = 4;
    private static final int SEPARATOR = 12;

    private final boolean vertical;
    /**
     * Only CENTER, RIGHT and BOTTOM are checked; any other value packs the components at the
     * start.
     */
    private final int align;
    /**
     * Applied to buttons as they are added, and to the buttons already present when it is set;
     * setting null leaves existing margins as they are.
     */
    private Insets buttonMargin;
    private int minimumButtonWidth;
    private boolean equalSize;

    public ButtonPane(int orientation, int align) {
        this.vertical = orientation == VERTICAL;
        this.align = align;
        setLayout(new Layout());
    }

    public void addButton(JButton button) {
        if (buttonMargin != null)
            button.setMargin(buttonMargin);
        add(button);
    }

    public void addSeparator() {
        add(Box.createRigidArea(new Dimension(SEPARATOR, SEPARATOR)));
    }

    public void setButtonMargin(Insets margin) {
        buttonMargin = margin;
        if (margin != null)
            for (Component c : getComponents())
                if (c instanceof AbstractButton)
                    ((AbstractButton) c).setMargin(margin);
        revalidate();
    }

    public void setMinimumButtonWidth(int width) {
        minimumButtonWidth = width;
        revalidate();
    }

    public void setAllButtonsHaveEqualSize(boolean equal) {
        equalSize = equal;
        revalidate();
    }

    /**
     * Reads the enclosing pane's components and insets on every pass, so the add and remove hooks
     * keep no state.
     */
    private final class Layout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {}

        public void removeLayoutComponent(Component comp) {}

        /** The largest button size, the width at least the minimum button width. */
        private Dimension buttonSize() {
            // Separators and other non-buttons don't count. Example: visible buttons of 60x20 and
            // 80x24 with a minimum width of 70 give 80x24.
            Dimension max = new Dimension(minimumButtonWidth, 0);
            for (Component c : getComponents())
                if (c.isVisible() && c instanceof AbstractButton) {
                    Dimension d = c.getPreferredSize();
                    max.width = Math.max(max.width, d.width);
                    max.height = Math.max(max.height, d.height);
                }
            return max;
        }

        private Dimension sizeOf(Component c, Dimension common) {
            Dimension d = c.getPreferredSize();
            // A non-button keeps its own extent along the line and takes the common extent across
            // it, so a separator in a row is 12 wide and as tall as the buttons.
            if (!(c instanceof AbstractButton))
                return vertical ? new Dimension(common.width, d.height) : new Dimension(d.width, common.height);
            if (equalSize)
                return common;
            // In a column every button gets the common width even without equal size; in a row
            // each button keeps its own width, raised to the minimum.
            return vertical ? new Dimension(common.width, d.height) : new Dimension(Math.max(d.width, minimumButtonWidth), common.height);
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension common = buttonSize();
            int length = 0, count = 0;
            for (Component c : getComponents())
                if (c.isVisible()) {
                    Dimension d = sizeOf(c, common);
                    length += vertical ? d.height : d.width;
                    count++;
                }
            // Example: a row with buttons 80 and 60 wide, a minimum width of 70 and a separator
            // between them measures 80 + 12 + 70 + 2 * 4 = 170, plus insets.
            length += Math.max(0, count - 1) * GAP;
            Insets in = getInsets();
            return vertical ? new Dimension(common.width + in.left + in.right, length + in.top + in.bottom)
                            : new Dimension(length + in.left + in.right, common.height + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Dimension common = buttonSize();
            Dimension pref = preferredLayoutSize(parent);
            Insets in = getInsets();
            // Example: 30 spare pixels start a centred row 15 past the left inset. With less room
            // than preferred, free is negative and the start moves before the inset.
            int free = vertical ? getHeight() - pref.height : getWidth() - pref.width;
            int pos = (vertical ? in.top : in.left)
                    + (align == CENTER ? free / 2 : align == RIGHT || align == BOTTOM ? free : 0);
            for (Component c : getComponents())
                if (c.isVisible()) {
                    Dimension d = sizeOf(c, common);
                    if (vertical) {
                        // Components sit at the cross-axis inset and are not stretched across the
                        // pane.
                        c.setBounds(in.left, pos, d.width, d.height);
                        pos += d.height + GAP;
                    } else {
                        c.setBounds(pos, in.top, d.width, d.height);
                        pos += d.width + GAP;
                    }
                }
        }
    }
}
