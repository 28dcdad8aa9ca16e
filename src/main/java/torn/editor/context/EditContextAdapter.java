package torn.editor.context;

/**
	This adapter class for receiving EditContextEvent:s is used to provide
	a class with the EditContextListener interface while ignoring some of the events.
	Extend this class and override the methods of the events you are actually interested in.
*/
public class EditContextAdapter implements EditContextListener {
	/**
	 * Every handler is a no-op; subclasses override only the ones they need.
	 */
	public void allChangesRevoked(EditContextEvent evt) {}
	public void allChangesSaved(EditContextEvent evt) {}
	public void allItemsReloaded(EditContextEvent evt) {}
	public void changesRevoked(EditContextEvent evt) {}
	public void changesSaved(EditContextEvent evt) {}
	public void itemDeleted(EditContextEvent evt) {}
	public void itemReloaded(EditContextEvent evt) {}
	public void itemModified(EditContextEvent evt) {}
}
