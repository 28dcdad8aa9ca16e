/*
 * Shows the portal-source version files as a selection pane from session.versionerSource(),
 * selecting navigated object identifiers and passing focus to the pane's control.
 */
package solvitix.modules;

import java.awt.Container;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Moduł zarządzania plikami wersji źródeł portalowych. */
public class VersionSourceManager extends Module implements Navigable {
	public VersionSourceManager(Session context) {
		super(context, "VERSION_SOURCE_MANAGER", Language.getText("versions.source.module-title"));
	}
	
	@Override
	public Container createContentPane() {
		return versionSelector.getPane();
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
	 * Same setup as VersionManager, but built from versionerSource() rather than versioner().
	 */
	private final Selector versionSelector = session.versionerSource().versions.createSelectionPane(true);
}
