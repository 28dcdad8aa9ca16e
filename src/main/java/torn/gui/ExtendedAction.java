package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

/**
 * A Swing action whose name and other values (ShortDescription, SmallIcon, MenuItemIcon,
 * AcceleratorKey, ...) are given as properties when it is made.
 */
public abstract class ExtendedAction extends AbstractAction {
    public ExtendedAction(Property... properties) {
        this(null, properties);
    }

    public ExtendedAction(String name, Property... properties) {
        super(name);
        // Properties are put in order, so a later one replaces an earlier value under the same
        // key.
        for (Property property : properties)
            putValue(property.getName(), property.getValue());
    }
}
