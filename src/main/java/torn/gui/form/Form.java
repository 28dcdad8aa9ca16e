package torn.gui.form;

import javax.swing.JComponent;

import torn.plug.DataStore;
import torn.util.Disposable;

/**
 * Fields edited in a pane, by id. Listeners hear of each change; validation checks every field
 * and makes the current contents the accepted ones, to which the form can be reset.
 */
public interface Form extends DataStore, Disposable {
    JComponent getPane();

    void addFormListener(FormListener listener);

    /** Sets a field as if the user had entered the value. */
    void setFieldAsUser(Object id, Object value);

    void setEnabled(boolean enabled);

    void clear();

    void validateContents() throws FieldValidationException;

    void resetToAcceptedContents();

    void focusDefaultField();
}
