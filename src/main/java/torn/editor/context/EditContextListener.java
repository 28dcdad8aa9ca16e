package torn.editor.context;

import java.util.EventListener;

/**
 * Receives the fine grained events of an EditContext, one method per event type.
 */
public interface EditContextListener extends EventListener {
	/**
	 * Each event type has its own method, so an implementation supplies all eight, leaving empty
	 * the ones it ignores.
	 */
	public void itemDeleted(EditContextEvent evt);
	public void itemModified(EditContextEvent evt);
	public void changesSaved(EditContextEvent evt);
	public void allChangesSaved(EditContextEvent evt);
	public void changesRevoked(EditContextEvent evt);
	public void allChangesRevoked(EditContextEvent evt);
	public void itemReloaded(EditContextEvent evt);
	public void allItemsReloaded(EditContextEvent evt);
}
