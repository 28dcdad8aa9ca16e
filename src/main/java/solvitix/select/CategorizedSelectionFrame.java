package solvitix.select;

import javax.swing.Box;
import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonUIManager;
import palio.application.gui.SelectionFrame;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.Selector;
import torn.util.GenericActionListener;

/**
 * This frame allows to select objects of particular type.
 * A category selector is cascaded into a list of objects of the given type.
 */
public class CategorizedSelectionFrame extends SelectionFrame {
	
	/**
	 * Cascade selector combining the category and item selectors.
	 */
	protected final Selector selector;
	
	/**
	 * Creates new object
	 * @param environment environment
	 * @param itemType pool type
	 * @param readOnly read-only flag
	 */
	public CategorizedSelectionFrame(PalioEnvironment environment, String itemType, boolean readOnly) {
		// The title is looked up under the key formed from the item type plus ".select".
		super(Language.getText(itemType + ".select"), true);
		// Starts empty; the cascade handler fills it from the category chosen in categorySelector.
		final QuerySetModel items = environment.createEmptySet(environment.pool(itemType));

		final Selector categorySelector = environment.types.createSelector();
		final Selector itemSelector = GenericComponents.createDefaultListSelector(environment, items, true);
		// Double-clicking an item behaves like pressing OK.
		Utils.onDoubleClick(itemSelector.getPane(), new GenericActionListener(this, "ok"));
		// The handler ties the category choice to the contents of items and registers its
		// resources with the frame's disposables, so they are released with the frame.
		this.selector = GenericComponents.createVerticallySplitCascadeSelector(
			categorySelector, itemSelector, GenericComponents.genericCascadeHandler(
				environment, items, getDisposables()
			)
		);

		JPanel pane = GUIUtils.createVerticalPanel();
		pane.add(selector.getPane());
		pane.add(Box.createVerticalStrut(4));
		pane.add(Utils.createMainButtonBar(new Object[] { createOkButton(), createCancelButton() }));
		setContentPane(pane);
		// metrics
		pack();
		CommonUIManager.installLookAndFeelHandler(this, getDisposables());
	}
	
	/**
	 * When false, OK reports the selection but leaves the frame open so several objects can be
	 * picked in turn.
	 */
	private boolean closeOnOk = true;
	
	public void setCloseOnOk(boolean closeOnOk) {
		this.closeOnOk = closeOnOk;
	}
	
	/**
	 * Reports the selected object; with nothing selected an error is shown and the frame stays
	 * open.
	 */
	public void ok() {
		OmeaObjectId object = (OmeaObjectId)selector.getSelectedItem();
		if (object != null) {
			select(object);
			if (closeOnOk) {
				close();
			}
		}
		else {
			Messages.showErrorMessage(Language.getText("generics.select-anything"));
		}
	}
	
	/**
	 * Clearing the delegate before closing ensures nothing is reported as selected after a cancel.
	 */
	public void cancel() {
		selectionDelegate = null;
		close();
	}
	
}
