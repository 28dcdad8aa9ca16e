/*
 * Receives what happens in an editable context: a changed object or state, committed or cancelled
 * changes, and errors.
 */
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContextListener
{
	public void objectChanged( EditableContext context, OmeaObjectId id );
	public void stateChanged( EditableContext context );
	public void changesCommited( EditableContext context );
	public void changesCanceled( EditableContext context );
	public void errorOccurred( EditableContext context, OmeaException exception );
}
