package palio.application.util;

import javax.swing.JMenuItem;

/**
 * Something that can stand in a menu, as the item it creates.
 */
public interface MenuCapable {
    /**
     * Returns the item to be added to a menu for this object.
     */
    JMenuItem createMenuElement();
}
