package solvitix.gui.actions.upload;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import solvitix.gui.ActionPane;
import solvitix.util.Language;

import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;

class UploadOptionsUtils {

	//~ Methods --------------------------------------------------------------------------------------------------------

	/**
	 * Method createAllOptionsComboBox
	 *
	 * @return JComboBox with all merge options.
	 */
	static JComboBox createAllOptionsComboBox() {
		// The combo box offers all six merge options, the full set that getError checks.
		JComboBox<MergeOption> allOptionsComboBox = new JComboBox<MergeOption>(
				new MergeOption[]{
					MergeOption.NOTHING,
					MergeOption.UPDATE_ALL_INSERT,
					MergeOption.UPDATE_OLD_INSERT,
					MergeOption.INSERT,
					MergeOption.DROP_INSERT,
					MergeOption.DROP,
				});

		allOptionsComboBox.setRenderer(getRenderer());

		return allOptionsComboBox;
	}


	/**
	 * Method createNoTimestampOptionsComboBox
	 *
	 * @return JComboBox with all merge options except UPDATE_OLD_INSERT.
	 */
	static JComboBox createNoTimestampOptionsComboBox() {
		// UPDATE_OLD_INSERT is left out, so a check using such a box never meets that value.
		JComboBox<MergeOption> noTimestampOptionsComboBox = new JComboBox<MergeOption>(
				new MergeOption[]{
					MergeOption.NOTHING,
					MergeOption.UPDATE_ALL_INSERT,
					MergeOption.INSERT,
					MergeOption.DROP_INSERT,
					MergeOption.DROP,
				});

		noTimestampOptionsComboBox.setRenderer(getRenderer());

		return noTimestampOptionsComboBox;
	}


	/**
	 * Method createTasksCheckBox
	 *
	 *
	 * @return JComboBox for the tasks activation option.
	 */

	static JComboBox createTasksCheckBox(final PortalImportOptions importOptions, final ActionPane actionPane) {
		@SuppressWarnings("unchecked" )
		final JComboBox tasksComboBox = new JComboBox(
				new Object[]{ null, true, false });
		tasksComboBox.setSelectedItem(importOptions.isActivateTasks());
		tasksComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Storing the choice and then revalidating the form lets the status warnings
				// reflect the new activation value at once.
				importOptions.setActivateTasks((Boolean) tasksComboBox.getSelectedItem());
				actionPane.revalidateForm();
			}
		});
		tasksComboBox.setRenderer(getRenderer());

		return tasksComboBox;
	}

	//~ Static fields/initializers -------------------------------------------------------------------------------------

	private static ListCellRenderer renderer = null;

	//~ Methods --------------------------------------------------------------------------------------------------------

	/**
	 * Returns the shared renderer, creating it on first use.
	 * @return ListCellRenderer
	 */
	private static ListCellRenderer getRenderer() {
		// One renderer is shared by every combo box; it is created lazily and without
		// synchronization.
		if (renderer == null) {
			renderer = new ComboBoxRenderer();
		}

		return renderer;
	}

	//~ Private Constructors -------------------------------------------------------------------------------------------

	private UploadOptionsUtils() { }

	//~ Inner Classes --------------------------------------------------------------------------------------------------

	private static class ComboBoxRenderer extends DefaultListCellRenderer {

		//~ Methods ----------------------------------------------------------------------------------------------------

		/**
		 * Shows the localized "portal-files.execute." text for the value, or for "null" when there is none.
		 *
		 * @param list
		 * @param object
		 * @param row
		 * @param isSelected
		 * @param hasFocus
		 * @return Component
		 */
		public Component getListCellRendererComponent(JList list, Object object, int row,
				boolean isSelected, boolean hasFocus)
		{
			JLabel renderer =
				(JLabel) super.getListCellRendererComponent(
						list, object, row, isSelected, hasFocus);

			// Values map to keys by their toString, so adding a MergeOption needs a matching
			// "portal-files.execute." key, and null uses "portal-files.execute.null".
			renderer.setText(Language.getText("portal-files.execute."
					+ (object != null ? object.toString() : "null")));

			return renderer;
		}

	}

}
