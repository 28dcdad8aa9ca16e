package torn.gui.form;

public interface FieldValidator {
    void validate(FormField field) throws FieldValidationException;
}
