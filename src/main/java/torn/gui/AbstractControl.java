package torn.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * A control editing one value, which tells its change listeners when the user changes it.
 */
public interface AbstractControl {
    Object getValue();

    void setValue(Object value);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    /**
     * The component that shows the control, for the caller to place in a layout.
     */
    Component getPane();
}
