/*
 * Offers a short form of five merge-option combos: application code, roles, features, tasks and
 * globals. A tasks-activation choice follows, then the chosen file is uploaded and run. Several
 * combos each drive a pair of pools in one shared PortalImportOptions, so one choice covers
 * related data. prepareWindow resets the options, moves the combos back to their defaults and
 * resets again. validateFields reports a status from PatchStatusChanger, and executeAction passes
 * the options to an UploadFileProcess.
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
import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;

@SuppressWarnings("FieldCanBeLocal")
class DefaultOptionsPane extends FormsPane {

    private final PortalImportOptions importOptions;
    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;
    private final JComboBox applicationCodeComboBox;
    private final JComboBox rolesComboBox;
    private final JComboBox featuresComboBox;
    private final JComboBox tasksComboBox;
    private final JComboBox globalsComboBox;
    private final JComboBox tasksActivationCombBox;

    DefaultOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.default"));
        this.importOptions = new PortalImportOptions();
        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;

        // Application code uses the full option list and shows the objects pool value; the other
        // four combos use the list without timestamp options.
        this.applicationCodeComboBox = UploadOptionsUtils.createAllOptionsComboBox();
        // These initial selections happen before the listener is attached, so they do not write
        // into importOptions.
        applicationCodeComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.objects()));

        this.rolesComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        rolesComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.roles()));

        this.featuresComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        featuresComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.features()));

        this.tasksComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        tasksComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.tasks()));

        this.globalsComboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        globalsComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.globals()));

        // One listener serves all five combos and tells them apart by event source. Roles also
        // sets privsRoles, features also sets objectsFeatures, and tasks also sets tasksGroups, so
        // each pair always gets the same MergeOption. Application code goes through
        // setOptionsForApplicationCode, and globals sets only its own pool.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                MergeOption mergeOption = (MergeOption) ((JComboBox) e.getSource()).getSelectedItem();

                if (e.getSource() == applicationCodeComboBox) importOptions.setOptionsForApplicationCode(mergeOption);
                else
                if (e.getSource() == rolesComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.roles(), mergeOption);
                    importOptions.setOptionsFor(PalioMetaData.privsRoles(), mergeOption);
                } else
                if (e.getSource() == featuresComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.features(), mergeOption);
                    importOptions.setOptionsFor(PalioMetaData.objectsFeatures(), mergeOption);
                } else
                if (e.getSource() == tasksComboBox) {
                    importOptions.setOptionsFor(PalioMetaData.tasks(), mergeOption);
                    importOptions.setOptionsFor(PalioMetaData.tasksGroups(), mergeOption);
                } else if (e.getSource() == globalsComboBox) importOptions.setOptionsFor(PalioMetaData.globals(), mergeOption);

                // Runs after every change, whichever combo fired.
                revalidateForm();
            }
        };

        applicationCodeComboBox.addActionListener(actionListener);
        rolesComboBox.addActionListener(actionListener);
        featuresComboBox.addActionListener(actionListener);
        tasksComboBox.addActionListener(actionListener);
        globalsComboBox.addActionListener(actionListener);

        // Built after the combo listeners are attached and bound to the same importOptions.
        this.tasksActivationCombBox = UploadOptionsUtils.createTasksCheckBox(this.importOptions, this);
    }

    protected void prepareWindow(Window owner, Dimension preferredSize) {
        super.prepareWindow(owner, preferredSize);
        // Options are reset when the window is prepared, and the combos are set back to match them.
        importOptions.setDefaultOptions();
        applicationCodeComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.objects()));
        rolesComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.roles()));
        featuresComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.features()));
        tasksComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.tasks()));
        globalsComboBox.setSelectedItem(importOptions.getOptionsFor(PalioMetaData.globals()));
        tasksActivationCombBox.setSelectedItem(importOptions.isActivateTasks());
        // The combo listeners may have copied values across paired pools; restore the defaults.
        importOptions.setDefaultOptions();
        // Called last, once importOptions holds the defaults again, so the form is refreshed
        // against the reset state.
        revalidateForm();
    }

    protected DefaultFormBuilder defineLayout() {
        // Labels sit right-aligned in the first column and combos fill the third, with a 4
        // dialog-unit gap.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, fill:p", ""));

        builder.append(Language.getText("portal-files.application-code"), applicationCodeComboBox);
        builder.nextLine();
        builder.append(Language.getText("roles.module-title"), rolesComboBox);
        builder.nextLine();
        builder.append(Language.getText("features.module-title"), featuresComboBox);
        builder.nextLine();
        builder.append(Language.getText("tasks.module-title"), tasksComboBox);
        builder.nextLine();
        builder.append(Language.getText("globals.module-title"), globalsComboBox);
        builder.nextLine();
        // Task activation sits in the last row, below the five merge-option rows.
        builder.append(Language.getText("portal-files.activate-tasks"), tasksActivationCombBox);

        return builder;
    }

    public Object validateFields() {
        // PatchStatusChanger judges the whole current option set, including pools set indirectly
        // through the paired combos.
        return PatchStatusChanger.getStatusForDefaultOptions(importOptions);
    }

    public boolean executeAction() {
        // The chooser is parented to this pane; a null result ends the action with false.
        final File fileToExecute = FileOperation.getFileToOpen(DefaultOptionsPane.this);
        if (fileToExecute == null) {
            return false;
        }
        try {
            // True is returned only once the process has been created and started; a
            // FileNotFoundException from creating it is shown to the user and gives false.
            uploadAndExecutePortalFileAction.new UploadFileProcess(importOptions, fileToExecute).start();
            return true;
        } catch (FileNotFoundException fnfe) {
            Messages.showErrorMessage(fnfe);
            return false;
        }
    }
}
