/*
 * Keeps one colour value and shows it on a button as a swatch icon with hex text, or as the null
 * colour text alone when the value is null. The icon reads the field each time it paints, so
 * setValue and setNullColorText both go through updateText, which resets the text and repaints. A
 * click opens the standard colour chooser, and its choice comes back through setValue. setValue
 * fires the change listeners only when the colour really differs.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button showing a colour, or the null colour text when the colour is null; clicking it lets
 * the user choose another colour. Change listeners hear of each new colour.
 */
public class ColorField extends JPanel {
    private final JButton button = new JButton();
    private Color value;
    private String nullColorText = "";
    private boolean editable = true;

    public ColorField() {
        super(new BorderLayout());
        add(button);
        // The swatch is drawn from the current value at paint time, so the icon never needs
        // replacing. drawRect covers width + 1 by height + 1 pixels, so 23 by 11 outlines the 24
        // by 12 fill, and a zero width when null leaves room for the text only.
        button.setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (value == null)
                    return;
                g.setColor(value);
                g.fillRect(x, y, 24, 12);
                g.setColor(Color.black);
                g.drawRect(x, y, 23, 11);
            }

            public int getIconWidth() {
                return value == null ? 0 : 24;
            }

            public int getIconHeight() {
                return 12;
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tool tip doubles as the dialog title; Cancel returns null, which keeps the
                // old colour.
                Color chosen = JColorChooser.showDialog(ColorField.this, getToolTipText(), value);
                if (chosen != null)
                    setValue(chosen);
            }
        });
        updateText();
    }

    public Color getValue() {
        return value;
    }

    public void setValue(Color color) {
        // Equal colours, or two nulls, return early, so listeners hear only real changes.
        if (color == null ? value == null : color.equals(value))
            return;
        value = color;
        updateText();
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
            listener.stateChanged(event);
    }

    public void setNullColorText(String text) {
        nullColorText = text;
        updateText();
    }

    private void updateText() {
        // Alpha is masked off: Color(255, 128, 0) gives "#FF8000".
        button.setText(value == null ? nullColorText : String.format("#%06X", value.getRGB() & 0xFFFFFF));
        repaint();
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Only the button is disabled; setValue still changes the colour from code.
        button.setEnabled(editable);
    }
}
