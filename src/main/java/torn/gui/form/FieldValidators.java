package torn.gui.form;

/**
 * Common field validators. A blank text field has the value null.
 */
public class FieldValidators {
    public static FieldValidator notNull() {
        return new FieldValidator() {
            public void validate(FormField field) throws FieldValidationException {
                if (field.getValue() == null)
                    throw new FieldValidationException("Field \"" + field.getLabel() + "\" must be filled in");
            }
        };
    }

    public static FieldValidator maxChars(final int max) {
        return new FieldValidator() {
            public void validate(FormField field) throws FieldValidationException {
                Object value = field.getValue();
                if (value != null && value.toString().length() > max)
                    throw new FieldValidationException("Field \"" + field.getLabel() + "\" may hold at most " + max + " characters");
            }
        };
    }
}
