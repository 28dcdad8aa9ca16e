package torn.gui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.event.ChangeListener;

import palio.application.gui.Control;
import palio.application.gui.Controls;

/**
 * Swing components seen as AbstractControls, through the adapters of Controls: a button's value
 * is whether it is selected, a combo box's the selected item (or the value at its index), a
 * colour or numeric field's its value.
 */
public class AbstractControlAdapters {
    public static AbstractControl asAbstractControl(AbstractButton button) {
        return adapt(Controls.asControl(button));
    }

    public static AbstractControl asAbstractControl(JComboBox comboBox) {
        return adapt(Controls.asControl(comboBox));
    }

    /**
     * The value is the entry of values at the selected index, not the item shown in the combo box.
     */
    public static AbstractControl asAbstractControl(JComboBox comboBox, Object[] values) {
        return adapt(Controls.asControl(comboBox, values));
    }

    public static AbstractControl asAbstractControl(ColorField field) {
        return adapt(Controls.asControl(field));
    }

    public static AbstractControl asAbstractControl(NumericField field) {
        return adapt(Controls.asControl(field));
    }

    /**
     * Every call goes straight to the Control, so the values, events and pane are its own. Each
     * call makes a new wrapper, and wrappers compare by identity.
     */
    private static AbstractControl adapt(final Control control) {
        return new AbstractControl() {
            public Object getValue() {
                return control.getValue();
            }

            public void setValue(Object value) {
                control.setValue(value);
            }

            public void addChangeListener(ChangeListener listener) {
                control.addChangeListener(listener);
            }

            public void removeChangeListener(ChangeListener listener) {
                control.removeChangeListener(listener);
            }

            public Component getPane() {
                return control.getPane();
            }
        };
    }
}
