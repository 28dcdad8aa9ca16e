package torn.gui.form;

import java.awt.Component;

/**
 * Sets up a form's control by the field's style flags (StandardForm.PASSWORD, UNEDITABLE, ...).
 * The form applies it when the control is made and whenever its editability changes.
 */
public interface ControlStyle {
    void setupComponent(Component component, int style);
}
