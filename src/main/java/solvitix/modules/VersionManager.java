/*
 * Shows the project's version files as a selection pane taken from the session's versioner.
 * Navigation to an object identifier selects it in that pane, and focus requests go to the pane's
 * control.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;

import solvitix.gui.actions.upload.UploadAndExecutePortalFileAction;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Moduł zarządzania plikami wersji projektu. */
public class VersionManager extends Module implements Navigable {
	public VersionManager(Session context) {
		super(context, "VERSION_MANAGER", Language.getText("versions.local.module-title"));
	}
	
	@Override
	public Container createContentPane() {
		// The whole module view is the selector's own pane.
		return versionSelector.getPane();
	}
	
	@Override
	public Component createToolBar() {
		final Object[] toolBarData = new Object[] {
			new UploadAndExecutePortalFileAction(session, getFrame()),
		};
		return null;
	}
	
	@Override
	public void requestFocusInWindow() {
		versionSelector.getControl().requestFocusInWindow();
	}
	
	@Override
	public void showItem(Object item) {
		// Only object identifiers are selectable; any other item is ignored.
		if (item instanceof OmeaObjectId)
			versionSelector.setSelectedItem(item);
	}
	
	/**
	 * Created in a field initializer, after the Module constructor has run, from the versions of
	 * session.versioner().
	 */
	private final Selector versionSelector = session.versioner().versions.createSelectionPane(true);
}
