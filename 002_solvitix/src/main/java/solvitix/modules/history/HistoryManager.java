/*
 * Hosts the history module for a session. The constructor builds a patch selector and a history
 * selector once, and only the history selector is shown as the scrollable content pane. Focus,
 * item selection and object-history requests are passed on to the patch selector or to the
 * session's history type.
 */
package solvitix.modules.history;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

public class HistoryManager extends Module {

	private final Selector patchesSelector;
	private final Selector historySelector;

	public HistoryManager( Session parent ) {
		super( parent, "HISTORY_MANAGER", Language.getText("history.module-title") );
		patchesSelector = parent.palio().patches.createSelector(true);
		patchesSelector.getPane_2().setPreferredSize(new Dimension(200, 400));
		historySelector = parent.palio().history.createSelector();
		historySelector.getPane_2().setPreferredSize(new Dimension(400, 400));
	}

	@Override
	public Container createContentPane() {
		return Swing.scrollable( historySelector.getPane_2(), 100, 100 );
	}

	@Override
	public Component createToolBar() {
		return null;
	}

	@Override
	public void requestFocus () {
		patchesSelector.getControl().requestFocus();
	}

	/**
	 * Only OmeaObjectId values are selected in the patch selector; any other object is ignored.
	 */
	public void showItem( Object obj ) {
		if ( obj instanceof OmeaObjectId ) 
			patchesSelector.setSelectedItem( obj );
	}

	public void showElementHistory( OmeaObjectId ID ){
		session.palio().history.showObjectHistory( ID );
	}
}
