package torn.gui.form;

import java.util.EventObject;

/**
 * A change of a form's field, or of all its fields at once (ALL_FIELDS), made by the user or by
 * the program.
 */
public class FormEvent extends EventObject {
    /** The field id of a change of the whole form, as when its data is imported or cleared. */
    public static final Object ALL_FIELDS = "<all fields>";

    private final Object fieldId;
    private final boolean userAction;

    public FormEvent(Form source, Object fieldId, boolean userAction) {
        super(source);
        this.fieldId = fieldId;
        this.userAction = userAction;
    }

    public Object getFieldId() {
        return fieldId;
    }

    public boolean isUserAction() {
        return userAction;
    }
}
