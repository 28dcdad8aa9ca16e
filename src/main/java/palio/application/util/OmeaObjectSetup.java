package palio.application.util;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

/**
 * Sets up a newly created object before the form's data goes into it.
 */
public interface OmeaObjectSetup {
    /**
     * The object passed in is the new one; values set here may be overwritten by the form data
     * written afterwards.
     */
    void performAction(OmeaObject object) throws OmeaException;
}
