/*
 * Declares a context that hands out editable versions of objects or new transitory objects,
 * reports editable, dirty and committing state, and registers listeners. Objects call
 * notifyObjectChanged to report their own changes.
 */
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContext extends OmeaContext
{
	public OmeaObject getEditable( OmeaObjectId id )  throws OmeaException;
	public OmeaObject newTransitoryObject( Query query ) throws OmeaException;
	public boolean isEditable();
    public boolean isDirty();
    public boolean isCommitting();
    public void addEditableContextListener( EditableContextListener listener );
    public void removeEditableContextListener( EditableContextListener listener );
	void notifyObjectChanged( OmeaObject object );
}
