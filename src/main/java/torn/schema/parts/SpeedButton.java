/*
 * Draws an icon button on an element and sends an action event to its listeners when it is
 * clicked. A press first activates the owner element; a click fires only if the button is enabled,
 * currently shown, and, for an editing button, the schema is not read only. Without alwaysShown,
 * the button shows only while its element is active; a disabled button paints faded.
 */
package torn.schema.parts;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.util.InteractionMode;

/**
 * A small icon button drawn on an element. Clicking it tells its action listeners.
 */
public class SpeedButton extends JComponent {

    private final Element owner;
    private final Schema schema;
    private final boolean editing;
    private final boolean alwaysShown;
    private Icon icon;

    /**
     * @param editing the button changes the element, so it does nothing while the schema is read only.
     * @param alwaysShown the icon shows at all times; otherwise only while its element is active.
     */
    public SpeedButton(Element owner, Schema schema, String toolTip, Icon icon, boolean editing, boolean alwaysShown) {
        this.owner = owner;
        this.schema = schema;
        this.icon = icon;
        this.editing = editing;
        this.alwaysShown = alwaysShown;
        setToolTipText(toolTip);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Runs before mouseClicked, so when activation takes effect, a button hidden until
                // its element is active becomes visible and clickable in the same click.
                SpeedButton.this.schema.activateElement(SpeedButton.this.owner);
            }

            public void mouseClicked(MouseEvent e) {
                if (!isEnabled() || !isShown() || (SpeedButton.this.editing && SpeedButton.this.schema.getInteractionMode() == InteractionMode.READONLY)) return;
                // The action command is the tooltip text, so one listener can tell several buttons
                // apart.
                ActionEvent event = new ActionEvent(SpeedButton.this, ActionEvent.ACTION_PERFORMED, getToolTipText());
                // Listeners are kept in JComponent's own listenerList under the ActionListener
                // type.
                for (ActionListener l : listenerList.getListeners(ActionListener.class)) l.actionPerformed(event);
            }
        });
    }

    private boolean isShown() {
        return alwaysShown || schema.getActiveElement() == owner;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        repaint();
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    protected void paintComponent(Graphics g) {
        if (icon == null || !isShown()) return;
        Graphics2D g2 = (Graphics2D)g.create();
        // A copy of the graphics is used so this 40 percent opacity does not leak into later
        // painting.
        if (!isEnabled()) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        // Centres the icon; an icon larger than the button gets negative offsets and is clipped
        // evenly on both sides.
        icon.paintIcon(this, g2, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
        g2.dispose();
    }
}
