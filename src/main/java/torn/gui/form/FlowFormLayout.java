package torn.gui.form;

import java.awt.FlowLayout;

/**
 * Lays a StandardForm's fields out left to right, label before control, a line at a time; the
 * form starts a new line at nextLine.
 */
public class FlowFormLayout extends FlowLayout {
    public FlowFormLayout() {
        super(LEFT, 6, 2);
    }
}
