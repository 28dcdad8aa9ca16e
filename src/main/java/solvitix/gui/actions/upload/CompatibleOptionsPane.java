/*
 * Shows seven checkboxes, a "delete all" switch and six "ignore" switches, and on execute turns
 * them into a list of option strings. That list goes to
 * PortalImportOptions.importCompatibleOptions, and a chosen file is then uploaded and run with
 * those options. Checking "ignore privs" forces "ignore roles" on and locks it. prepareWindow
 * clears every box each time the window is prepared. A new PortalImportOptions is built from the
 * boxes on every execute, so no options persist between runs.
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

@SuppressWarnings("FieldCanBeLocal")
class CompatibleOptionsPane extends FormsPane {

    private final JCheckBox deleteAll;
    private final JCheckBox ignoreMedia;
    private final JCheckBox ignorePrivs;
    private final JCheckBox ignoreRoles;
    private final JCheckBox ignoreFeatures;
    private final JCheckBox ignoreTasks;
    private final JCheckBox ignoreParams;

    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;

    CompatibleOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.compatible"));

        this.deleteAll = new JCheckBox(Language.getText("portal-files.execute.delete-all"));
        this.ignoreMedia = new JCheckBox(Language.getText("portal-files.execute.ignore-media"));
        this.ignorePrivs = new JCheckBox(Language.getText("portal-files.execute.ignore-privs"));
        this.ignoreRoles = new JCheckBox(Language.getText("portal-files.execute.ignore-roles"));
        this.ignoreFeatures = new JCheckBox(Language.getText("portal-files.execute.ignore-features"));
        this.ignoreTasks = new JCheckBox(Language.getText("portal-files.execute.ignore-tasks"));
        this.ignoreParams = new JCheckBox(Language.getText("portal-files.execute.ignore-params"));

        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;

        // Registered before the shared listener, so the roles box is adjusted first. Example:
        // checking privs disables roles and checks it. Unchecking privs re-enables roles but
        // leaves it checked, so the user must clear it by hand.
        ignorePrivs.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                ignoreRoles.setEnabled(!ignorePrivs.isSelected());
                if (ignorePrivs.isSelected()) {
                    ignoreRoles.setSelected(true);
                }
            }
        });

        ItemListener patchOptionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                ArrayList<String> options = new ArrayList<String>(6);

                if (deleteAll.isSelected())
                    options.add("delete-all");
                if (ignoreMedia.isSelected())
                    options.add("ignore-media");
                if (ignorePrivs.isSelected())
                    options.add("ignore-privs");
                if (ignoreRoles.isSelected())
                    options.add("ignore-roles");
                if (ignoreFeatures.isSelected())
                    options.add("ignore-features");
                if (ignoreTasks.isSelected())
                    options.add("ignore-tasks");
                if (ignoreParams.isSelected())
                    options.add("ignore-params");

                PortalImportOptions importOptions = new PortalImportOptions();
                importOptions.importCompatibleOptions(options.toArray());
            }
        };

        // The same listener instance is attached to all seven boxes, so any toggle runs it.
        deleteAll.addItemListener(patchOptionListener);
        ignoreMedia.addItemListener(patchOptionListener);
        ignorePrivs.addItemListener(patchOptionListener);
        ignoreRoles.addItemListener(patchOptionListener);
        ignoreFeatures.addItemListener(patchOptionListener);
        ignoreTasks.addItemListener(patchOptionListener);
        ignoreParams.addItemListener(patchOptionListener);
    }

    protected void prepareWindow(Window owner, Dimension preferredSize) {
        super.prepareWindow(owner, preferredSize);
        // setSelected only fires item listeners when the state actually changes. Clearing
        // ignorePrivs therefore runs its listener and re-enables ignoreRoles before ignoreRoles is
        // cleared.
        this.deleteAll.setSelected(false);
        this.ignoreMedia.setSelected(false);
        this.ignorePrivs.setSelected(false);
        this.ignoreRoles.setSelected(false);
        this.ignoreFeatures.setSelected(false);
        this.ignoreTasks.setSelected(false);
        this.ignoreParams.setSelected(false);
    }

    protected DefaultFormBuilder defineLayout() {
        // A single filled column, so each checkbox takes a full row.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:p", ""));

        builder.append(deleteAll);
        // The tooltip is set while the layout is built, and only deleteAll gets one.
        deleteAll.setToolTipText(Language.getText("portal-files.execute.delete-all-tooltip"));

        builder.nextLine();
        // A separator sets deleteAll apart from the six ignore boxes below it.
        builder.appendSeparator();
        builder.nextLine();

        builder.append(ignoreMedia);
        builder.nextLine();
        builder.append(ignorePrivs);
        builder.nextLine();
        builder.append(ignoreRoles);
        builder.nextLine();
        builder.append(ignoreFeatures);
        builder.nextLine();
        builder.append(ignoreTasks);
        builder.nextLine();
        builder.append(ignoreParams);

        return builder;
    }

    /**
     * No checks are made here; every combination of boxes is accepted.
     */
    public Object validateFields() {
        return null;
    }

    public boolean executeAction() {
        // The strings are added in a fixed order whatever order the boxes were clicked in.
        // Example: with deleteAll and ignorePrivs checked, ignoreRoles is forced on and the list
        // is "delete-all", "ignore-privs", "ignore-roles".
        ArrayList<String> options = new ArrayList<String>(6);

        if (deleteAll.isSelected())
            options.add("delete-all");
        if (ignoreMedia.isSelected())
            options.add("ignore-media");
        if (ignorePrivs.isSelected())
            options.add("ignore-privs");
        if (ignoreRoles.isSelected())
            options.add("ignore-roles");
        if (ignoreFeatures.isSelected())
            options.add("ignore-features");
        if (ignoreTasks.isSelected())
            options.add("ignore-tasks");
        if (ignoreParams.isSelected())
            options.add("ignore-params");

        // Built from the boxes on every call, so options from a previous run never leak into this
        // one.
        final PortalImportOptions importOptions = new PortalImportOptions();
        importOptions.importCompatibleOptions(options.toArray());
        // The options are built before the file is chosen; if the chooser returns null they are
        // simply dropped and false is returned.
        final File fileToExecute = FileOperation.getFileToOpen(CompatibleOptionsPane.this);
        if (fileToExecute == null) {
            return false;
        }
        try {
            // A FileNotFoundException from creating the process is shown to the user and reported
            // as false; true means the process was started.
            uploadAndExecutePortalFileAction.new UploadFileProcess(importOptions, fileToExecute).start();
        } catch (FileNotFoundException fnfe) {
            Messages.showErrorMessage(fnfe);
            return false;
        }
        return true;
    }
}
