/*
 * Presents a reduced set of merge choices (application code, roles, tasks and globals) plus task
 * activation, then uploads and runs a chosen file with them. One PortalImportOptions object is
 * shared: the combos start from its values, and a single listener writes each change into it and
 * asks PatchStatusChanger to refresh the status. prepareWindow resets that object to defaults, and
 * executeAction hands it to the upload process. Two of the combos each drive two pools, so one
 * choice can change several options at once.
 */
package solvitix.gui.actions.upload;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JComboBox;

import solvitix.gui.FormsPane;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.PortalImportOptions;

public class DefaultOptionsPane extends FormsPane {

    /**
     * The combos copy its starting values at construction. It is never replaced, only changed in
     * place.
     */
    private final PortalImportOptions importOptions = new PortalImportOptions();

    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;
    private final JComboBox applicationCodeComboBox;
    private final JComboBox rolesComboBox;
    private final JComboBox tasksComboBox;
    private final JComboBox globalsComboBox;
    private final JComboBox tasksActivationCombBox;

    DefaultOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.default"));
        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;
        // The application code combo shows the option of the objects pool, but its listener stores
        // the choice through setOptionsForApplicationCode rather than setOptionsFor.
        applicationCodeComboBox = UploadOptionsUtils.createAllOptionsComboBox();
        applicationCodeComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.objects()));
        // Roles, tasks and globals use the list without timestamp options; only the application
        // code combo gets the full list.
        rolesComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        rolesComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.roles()));
        tasksComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        tasksComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.tasks()));
        globalsComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        globalsComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.globals()));
        // One listener serves all four combos and tells them apart by event source. Roles also
        // sets privsRoles and tasks also sets tasksGroups, so after a change here each pair holds
        // the same option.
        final ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                @SuppressWarnings("rawtypes")
                PortalImportOptions.MergeOption mergeOption = (PortalImportOptions.MergeOption) ((JComboBox) e.getSource()).getSelectedItem();
                if (e.getSource() == applicationCodeComboBox) {
                    importOptions.setOptionsForApplicationCode(mergeOption);
                } else if (e.getSource() == rolesComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.roles(), mergeOption);
                    importOptions.setOptionsFor(PalioMetaData.privsRoles(), mergeOption);
                } else if (e.getSource() == tasksComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.tasks(), mergeOption);
                    importOptions.setOptionsFor(PalioMetaData.tasksGroups(), mergeOption);
                } else if (e.getSource() == globalsComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.globals(), mergeOption);
                }
                PatchStatusChanger.optionallyChangeStatusForDefaultOptionsPane(importOptions);
            }
        };
        // Listeners are attached only after the initial selections, so construction changes
        // neither the options nor the status.
        applicationCodeComboBox.addActionListener(actionListener);
        rolesComboBox.addActionListener(actionListener);
        tasksComboBox.addActionListener(actionListener);
        globalsComboBox.addActionListener(actionListener);
        // Created from the same importOptions object that executeAction passes to the upload.
        tasksActivationCombBox = UploadOptionsUtils.createTasksCheckBoxForDefaultOptionsPane(importOptions);
    }

    @Override
    protected void prepareWindow(Window dialog, Dimension size) {
        super.prepareWindow(dialog, size);
        // The options are reset when the window is prepared, and the combo boxes are brought back
        // in line with them.
        importOptions.setDefaultOptions();
        // Each setSelectedItem fires the shared listener even when the item does not change, so
        // roles and tasks write their value over privsRoles and tasksGroups again, and the status
        // is refreshed.
        applicationCodeComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.objects()));
        rolesComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.roles()));
        tasksComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.tasks()));
        globalsComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.globals()));
    }

    protected DefaultFormBuilder defineLayout() {
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, fill:p", ""));
        // The application code combo is the second component of this form's panel, after its
        // label; the tab-change listener in PatchPaneWithStatus reaches it by that index.
        builder.append(Language.getText("portal-files.application-code"), applicationCodeComboBox);
        builder.nextLine();
        builder.append(Language.getText("roles.module-title"), rolesComboBox);
        builder.nextLine();
        builder.append(Language.getText("tasks.module-title"), tasksComboBox);
        builder.nextLine();
        builder.append(Language.getText("globals.module-title"), globalsComboBox);
        builder.nextLine();
        builder.append(Language.getText("portal-files.activate-tasks"), tasksActivationCombBox);
        return builder;
    }

    public boolean validateFields() {
        return true;
    }

    public boolean executeAction() {
        final File fileToExecute = FileOperation.getFileToOpen(this);
        // A null file returns false and starts nothing; a FileNotFoundException is shown and also
        // returns false.
        if (fileToExecute == null) return false;
        try {
            uploadAndExecutePortalFileAction.new UploadFileProcess(importOptions, fileToExecute).start();
        } catch (FileNotFoundException e) {
            Messages.showErrorMessage(e);
            return false;
        }
        return true;
    }
}
