package torn.gui.input;

import java.awt.Component;

import javax.swing.JTextField;

import torn.gui.form.Form;
import torn.plug.DataSource;

/**
 * Factories for ready-made input elements, each wrapping one Swing component.
 */
public class InputElements {
    /** A line of text; its value is the text, empty rather than null. */
    public static InputElement createStringInput() {
        return new InputElement() {
            // Thirty columns set only the preferred width; the length of the text is not limited.
            final JTextField field = new JTextField(30);

            public Object getValue() {
                return field.getText();
            }

            public void setValue(Object value) {
                // A value that is not a String fails the cast. Null clears the field.
                field.setText((String) value);
            }

            public Component getComponent() {
                return field;
            }

            public void focus() {
                field.requestFocusInWindow();
            }
        };
    }

    /** The fields of a form; the value is the form itself, and a data source sets its fields. */
    public static InputElement createFormInput(final Form form) {
        return new InputElement() {
            public Object getValue() {
                return form;
            }

            public void setValue(Object value) {
                // The value must be a DataSource; any other type fails the cast.
                form.importData((DataSource) value);
            }

            public Component getComponent() {
                return form.getPane();
            }

            public void focus() {
                form.focusDefaultField();
            }
        };
    }
}
