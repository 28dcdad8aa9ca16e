package palio.application.util;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionContext;

/**
 * The editing context of an environment: objects are edited like business objects, and the
 * changes are committed or cancelled together.
 */
public class BOLikeContext extends TransactionContext {

    public BOLikeContext(OmeaContext base) {
        super(base);
    }

    /**
     * Commits every change made through this context at once; a failure is reported as
     * OmeaException.
     */
    public void commitChanges() throws OmeaException {
        commit();
    }

    /**
     * Drops the changes that have not been committed.
     */
    public void cancelChanges() {
        rollback();
    }
}
