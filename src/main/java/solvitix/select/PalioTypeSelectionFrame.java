/*
 * Shows a single type selector above OK and Cancel buttons, and double-clicking the list also
 * calls ok. ok takes the selected item as an OmeaObjectId, hands it to the inherited select and
 * closes the frame; with nothing selected it shows an error and leaves the frame open.
 */
package solvitix.select;

import javax.swing.Box;
import javax.swing.JPanel;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonUIManager;
import palio.application.gui.SelectionFrame;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.GenericActionListener;

/**
 * Palio type selection dialog.
 */
public class PalioTypeSelectionFrame extends SelectionFrame {

	/**
	 * Type selector.
	 */
	private final Selector selector;
	
	public PalioTypeSelectionFrame(PalioEnvironment env) {
		super(Language.getText("types.select"), true);
		this.selector = env.types.createSelector();
		// The listener names ok by the string "ok", so renaming ok would silently cut off
		// double-click selection.
		Utils.onDoubleClick(selector.getPane(), new GenericActionListener(this, "ok"));

		JPanel pane = GUIUtils.createVerticalPanel();
		// stretch
		pane.add(Utils.createHorizontalStretcher(300));
		// list
		pane.add(selector.getPane());
		// button bar
		pane.add(Box.createVerticalStrut(4));
		pane.add(Utils.createMainButtonBar(new Object[] { createOkButton(), createCancelButton() }));
		// combine
		setContentPane(pane);
		// metrics
		pack();
		CommonUIManager.installLookAndFeelHandler(this, getDisposables());
	}
	
	public void ok() {
		// The cast requires every item the type selector yields to be an OmeaObjectId.
		OmeaObjectId object = (OmeaObjectId)selector.getSelectedItem();
		if (object != null) {
			select(object);
			// select runs before close, so the choice is delivered first.
			close();
		}
		else {
			Messages.showErrorMessage(Language.getText("generics.select-anything"));
		}
	}
	
}
