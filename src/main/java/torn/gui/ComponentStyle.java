package torn.gui;

import java.awt.Component;

/**
 * Sets up the look of a component, e.g. of every button of a kind of bar.
 */
public interface ComponentStyle {
    /**
     * Changes the given component in place. Nothing is returned.
     */
    void setupComponent(Component component);
}
