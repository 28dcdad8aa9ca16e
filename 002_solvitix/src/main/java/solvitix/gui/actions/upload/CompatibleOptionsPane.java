/*
 * Offers six check boxes for the compatible import mode, turns the checked ones into option
 * strings for PortalImportOptions.importCompatibleOptions, and uploads and runs a chosen file with
 * the result. Unlike the other panes, it keeps no options object: each check-box change and each
 * execution builds a fresh PortalImportOptions from the current boxes. Every change passes that
 * object to PatchStatusChanger so the status for this pane is refreshed. prepareWindow clears all
 * boxes before each showing.
 */
package solvitix.gui.actions.upload;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import solvitix.gui.FormsPane;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.services.portal.importing.PortalImportOptions;

class CompatibleOptionsPane extends FormsPane {

    private final JCheckBox deleteAll = new JCheckBox(Language.getText("portal-files.execute.delete-all"));
    private final JCheckBox ignoreMedia = new JCheckBox(Language.getText("portal-files.execute.ignore-media"));
    private final JCheckBox ignorePrivs = new JCheckBox(Language.getText("portal-files.execute.ignore-privs"));
    private final JCheckBox ignoreRoles = new JCheckBox(Language.getText("portal-files.execute.ignore-roles"));
    private final JCheckBox ignoreTasks = new JCheckBox(Language.getText("portal-files.execute.ignore-tasks"));
    private final JCheckBox ignoreParams = new JCheckBox(Language.getText("portal-files.execute.ignore-params"));

    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;

    CompatibleOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.compatible"));
        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;
        // Checking ignorePrivs forces ignoreRoles on and disables it; unchecking ignorePrivs
        // enables ignoreRoles again but leaves it checked. Forcing ignoreRoles on also fires the
        // shared listener through ignoreRoles.
        ignorePrivs.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                ignoreRoles.setEnabled(!ignorePrivs.isSelected());
                if (ignorePrivs.isSelected()) ignoreRoles.setSelected(true);
            }
        });
        // Rebuilds the whole option list in a fixed order on every change of any box. For example,
        // checking ignorePrivs alone yields "ignore-privs" then "ignore-roles", because
        // ignoreRoles is forced on as well.
        final ItemListener patchOptionListener = new ItemListener() {
            @SuppressWarnings("rawtypes")
            public void itemStateChanged(ItemEvent e) {
                ArrayList<String> options = new ArrayList<>(6);
                if (deleteAll.isSelected()) options.add("delete-all");
                if (ignoreMedia.isSelected()) options.add("ignore-media");
                if (ignorePrivs.isSelected()) options.add("ignore-privs");
                if (ignoreRoles.isSelected()) options.add("ignore-roles");
                if (ignoreTasks.isSelected()) options.add("ignore-tasks");
                if (ignoreParams.isSelected()) options.add("ignore-params");
                PortalImportOptions importOptions = new PortalImportOptions();
                importOptions.importCompatibleOptions(options.toArray());
                PatchStatusChanger.optionallyChangeStatusForCompatibleOptionsPane(importOptions);
            }
        };
        deleteAll.addItemListener(patchOptionListener);
        ignoreMedia.addItemListener(patchOptionListener);
        ignorePrivs.addItemListener(patchOptionListener);
        ignoreRoles.addItemListener(patchOptionListener);
        ignoreTasks.addItemListener(patchOptionListener);
        ignoreParams.addItemListener(patchOptionListener);
    }

    @Override
    protected void prepareWindow(Window dialog, Dimension size) {
        super.prepareWindow(dialog, size);
        // Clearing a checked box fires its item listeners, so the status is recomputed.
        // ignoreRoles is enabled explicitly because clearing an already clear ignorePrivs fires no
        // event that would do it.
        deleteAll.setSelected(false);
        ignoreMedia.setSelected(false);
        ignorePrivs.setSelected(false);
        ignoreRoles.setSelected(false);
        ignoreTasks.setSelected(false);
        ignoreParams.setSelected(false);
        ignoreRoles.setEnabled(true);
    }

    @Override
    protected DefaultFormBuilder defineLayout() {
        // A single column. The tab-change listener in PatchPaneWithStatus takes the component at
        // index 2 of this form's panel, so changing the order of appended components changes which
        // control it reaches.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:p", ""));
        builder.append(deleteAll);
        deleteAll.setToolTipText(Language.getText("portal-files.execute.delete-all-tooltip"));
        builder.nextLine();
        builder.appendSeparator();
        builder.nextLine();
        builder.append(ignoreMedia);
        builder.nextLine();
        builder.append(ignorePrivs);
        builder.nextLine();
        builder.append(ignoreRoles);
        builder.nextLine();
        builder.append(ignoreTasks);
        builder.nextLine();
        builder.append(ignoreParams);
        return builder;
    }

    public boolean validateFields() {
        return true;
    }

    public boolean executeAction() {
        // Rebuilds the same list as the item listener, in the same order, rather than reusing an
        // earlier result, so the upload reflects the boxes as this method reads them.
        ArrayList<String> options = new ArrayList<>(6);
        if (deleteAll.isSelected()) options.add("delete-all");
        if (ignoreMedia.isSelected()) options.add("ignore-media");
        if (ignorePrivs.isSelected()) options.add("ignore-privs");
        if (ignoreRoles.isSelected()) options.add("ignore-roles");
        if (ignoreTasks.isSelected()) options.add("ignore-tasks");
        if (ignoreParams.isSelected()) options.add("ignore-params");
        PortalImportOptions importOptions = new PortalImportOptions();
        importOptions.importCompatibleOptions(options.toArray());
        final File fileToExecute = FileOperation.getFileToOpen(this);
        // The options are built before the file is chosen. A null file returns false without
        // starting an upload, and a FileNotFoundException is shown and also returns false.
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
