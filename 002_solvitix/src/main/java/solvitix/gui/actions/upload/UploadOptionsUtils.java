/*
 * Builds the combo boxes used by the upload option tabs. Merge-option boxes come as a full list or
 * as a list without UPDATE_OLD_INSERT. Task-activation boxes offer three values; each one writes
 * its selection into the shared PortalImportOptions and then refreshes the status line of its own
 * tab through PatchStatusChanger. Every box shares one renderer, which shows localized text
 * instead of the raw value.
 */
package solvitix.gui.actions.upload;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import solvitix.util.Language;

import palio.services.portal.importing.PortalImportOptions;
import palio.services.portal.importing.PortalImportOptions.MergeOption;

class UploadOptionsUtils {

	static JComboBox createAllOptionsComboBox() {
		JComboBox allOptionsComboBox = new JComboBox<MergeOption>(new MergeOption[]{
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
	 * The same choices as createAllOptionsComboBox except UPDATE_OLD_INSERT.
	 */
	static JComboBox createNoTimestampOptionsComboBox() {
		JComboBox noTimestampOptionsCombox = new JComboBox<MergeOption>(new MergeOption[]{
			MergeOption.NOTHING, 
			MergeOption.UPDATE_ALL_INSERT, 
			MergeOption.INSERT, 
			MergeOption.DROP_INSERT, 
			MergeOption.DROP,
		}); 
		
		noTimestampOptionsCombox.setRenderer(getRenderer());
		
		return noTimestampOptionsCombox;
	}
	
	static JComboBox createTasksCheckBoxForDefaultOptionsPane(final PortalImportOptions importOptions) {
		// null is a real entry. Once it is stored through setActivateTasks, PatchStatusChanger
		// skips its task activation check.
		final JComboBox tasksComboBox = new JComboBox<Boolean>(new Boolean[] {
			null, 
			true, 
			false,
		});
		
		// The selection is set before the listener is added, so the initial value does not write
		// back or refresh the status.
		tasksComboBox.setSelectedItem(importOptions.isActivateTasks());
		tasksComboBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				importOptions.setActivateTasks((Boolean)tasksComboBox.getSelectedItem());
				PatchStatusChanger.optionallyChangeStatusForDefaultOptionsPane(importOptions);
			}
		});
		
		tasksComboBox.setRenderer(getRenderer());
		
		return tasksComboBox;
	}
	
	/**
	 * Identical to the default-tab version, except that a change reruns the larger set of
	 * advanced-tab checks.
	 */
	static JComboBox createTasksCheckBoxForAdvancedOptionsPane(final PortalImportOptions importOptions){
		final JComboBox tasksComboBox = new JComboBox<Boolean>(new Boolean[] {
			null, 
			true, 
			false,
		});
		
		tasksComboBox.setSelectedItem(importOptions.isActivateTasks());
		tasksComboBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				importOptions.setActivateTasks((Boolean)tasksComboBox.getSelectedItem());
				PatchStatusChanger.optionallyChangeStatusForAdvancedOptionsPane(importOptions);
			}
		});
		
		tasksComboBox.setRenderer(getRenderer());
		
		return tasksComboBox;
	}
	
	/**
	 * One instance, created on first request, is shared by every combo box this class builds.
	 */
	private static ListCellRenderer renderer = null; 
	
	private static ListCellRenderer getRenderer() {
		if (renderer == null) {
			renderer = new ComboBoxRenderer();
		}
		
		return renderer;
	}
	
	private static class ComboBoxRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object object, int row, boolean isSelected, boolean hasFocus) {
			JLabel renderer = (JLabel) super.getListCellRendererComponent(list, object, row, isSelected, hasFocus);

			// The label text is looked up by key. For example, true uses
			// "portal-files.execute.true" and null uses "portal-files.execute.null".
			renderer.setText(Language.getText("portal-files.execute." + (object != null ? object.toString() : "null")));

			return renderer;
		}
	}
}
