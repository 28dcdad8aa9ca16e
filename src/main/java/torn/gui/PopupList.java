package torn.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A popup showing a list, scrolled when long.
 */
public class PopupList extends PopupPane {
    public PopupList(Component invoker, JList list) {
        super(invoker, new JScrollPane(list));
    }
}
