package torn.gui.form;

import torn.util.ValidationException;

/**
 * A field's value is not valid; the message tells the user why.
 */
public class FieldValidationException extends ValidationException {
    public FieldValidationException(String message) {
        super(message);
    }
}
