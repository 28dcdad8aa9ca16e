/*
 * A clickable icon component that delegates to a Swing Action. Each click on an enabled action
 * calls actionPerformed with this component as the source. Size and painting read the action's
 * current SMALL_ICON on every call.
 */
package solvitix.modules.schema.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Shows the small icon of an action and performs the action when clicked; the action's name is
 * the tool tip.
 */
public class JActionIcon extends JComponent {

    private final Action action;

    public JActionIcon(final Action action) {
        this.action = action;
        setToolTipText((String)action.getValue(Action.NAME));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Clicks on a disabled action are ignored; the event carries the action's command
                // key.
                if (action.isEnabled()) action.actionPerformed(new ActionEvent(JActionIcon.this, ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.ACTION_COMMAND_KEY)));
            }
        });
    }

    private Icon icon() {
        return (Icon)action.getValue(Action.SMALL_ICON);
    }

    public Dimension getPreferredSize() {
        Icon icon = icon();
        // Adds 2 pixels on each side of the icon; with no icon it asks for 16 by 16.
        return icon == null ? new Dimension(16, 16) : new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
    }

    protected void paintComponent(Graphics g) {
        Icon icon = icon();
        // Centres the icon; for example a 16-pixel icon in a 20-pixel width is drawn at x 2.
        if (icon != null) icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
    }
}
