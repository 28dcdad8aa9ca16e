/*
 * Listener that keeps only the most recent error an editable context reports and ignores every
 * other event. Each errorOccurred overwrites the one before, and nothing here clears it. The
 * volatile field lets another thread read it through getLastError without a lock.
 */
package torn.omea.framework.transaction;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Keeps the last error that an editable context reported.
 */
public class ErrorReportingEditableContextListener implements EditableContextListener
{
	private volatile OmeaException lastError;

	public OmeaException getLastError()
	{
		return lastError;
	}

	public void errorOccurred( EditableContext context, OmeaException exception )
	{
		lastError = exception;
	}

	public void objectChanged( EditableContext context, OmeaObjectId id )
	{
	}

	public void stateChanged( EditableContext context )
	{
	}

	public void changesCommited( EditableContext context )
	{
	}

	public void changesCanceled( EditableContext context )
	{
	}
}
