package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/**
 * Receives the objects of a query run in the background, then its end or its error.
 */
public interface QueryMonitor
{
	/**
	 * Called once for each object, before one final call of queryCompleted or queryError.
	 */
	public void performObject( OmeaObject object );
	public void queryCompleted();
	public void queryError( OmeaException exception );
}
