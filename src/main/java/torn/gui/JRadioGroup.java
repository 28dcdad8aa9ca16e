/*
 * Builds one JRadioButton per item inside a ButtonGroup, stacked vertically under a titled border.
 * The items are kept in a parallel array, so an index maps a button to its item. The selection is
 * read back by scanning the buttons, and one shared action listener turns each button click into a
 * ChangeEvent for the group's listeners.
 */
package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A titled column of radio buttons, one for each item, the first selected at the start. Change
 * listeners hear when the user selects another item.
 */
public class JRadioGroup extends JPanel {
    private final Object[] items;
    private final JRadioButton[] buttons;

    public JRadioGroup(String title, Object[] items) {
        // A copy, so later changes to the caller's array cannot break the index mapping between
        // items and buttons.
        this.items = items.clone();
        buttons = new JRadioButton[items.length];
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(title));
        ButtonGroup group = new ButtonGroup();
        ActionListener notifier = new ActionListener() {
            // Action events come from clicks, so listeners hear even a click on the already
            // selected button. A selection made through setSelectedIndex fires no event.
            public void actionPerformed(ActionEvent e) {
                ChangeEvent event = new ChangeEvent(JRadioGroup.this);
                for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
                    listener.stateChanged(event);
            }
        };
        for (int i = 0; i < items.length; i++) {
            // Labels come from String.valueOf, so a null item reads "null"; with no items nothing
            // is selected.
            buttons[i] = new JRadioButton(String.valueOf(items[i]), i == 0);
            buttons[i].addActionListener(notifier);
            group.add(buttons[i]);
            add(buttons[i]);
        }
    }

    /** The index of the selected item, -1 when none is. */
    public int getSelectedIndex() {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        return -1;
    }

    public void setSelectedIndex(int index) {
        // An index outside 0 to size - 1 throws ArrayIndexOutOfBoundsException.
        buttons[index].setSelected(true);
    }

    public Object getSelectedItem() {
        int index = getSelectedIndex();
        return index < 0 ? null : items[index];
    }

    /** Selects the item; one not in the group changes nothing. */
    public void setSelectedItem(Object item) {
        for (int i = 0; i < items.length; i++)
            if (items[i] == null ? item == null : items[i].equals(item))
                setSelectedIndex(i);
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }
}
