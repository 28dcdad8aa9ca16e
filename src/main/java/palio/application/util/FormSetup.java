package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.errors.OmeaException;

/**
 * Prepares the form of a new item before it is shown.
 */
public interface FormSetup {
    /**
     * May fill in initial values; an OmeaException thrown here reaches the caller.
     */
    void setupForm(Form form) throws OmeaException;
}
