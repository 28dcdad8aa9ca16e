/*
 * Builds a dialog pane where the user picks a merge option for each pool in
 * PortalImportOptions.getPools(), plus whether imported tasks are activated, and then uploads and
 * runs a chosen file with those options. One PortalImportOptions instance is shared by every combo
 * listener, prepareWindow and executeAction. defineLayout creates one combo per pool and records
 * it in poolComboBoxes. prepareWindow resets the options and syncs the recorded combos back to
 * them. executeAction asks for a file and starts an UploadFileProcess with the current options.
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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

import solvitix.gui.FormsPane;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;

import torn.omea.framework.core.OmeaPool;

@SuppressWarnings("FieldCanBeLocal")
class AdvancedOptionsPane extends FormsPane {

    /**
     * The single options object that every combo writes into and that executeAction hands to the
     * upload process, so the latest selections are the ones used.
     */
    private final PortalImportOptions importOptions;
    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;
    private final JComboBox tasksActivationCombBox;
    /**
     * Filled only by createComboForPool, so it holds combos only after defineLayout has run; it is
     * keyed by pool, so a second layout pass replaces the old combo for the same pool.
     */
    private final Map<OmeaPool, JComboBox> poolComboBoxes = new HashMap<OmeaPool, JComboBox>();

    AdvancedOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.advanced"));
        this.importOptions = new PortalImportOptions();
        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;

        // Built by the shared helper against the same importOptions, so the activation choice
        // lands in the object that executeAction uses.
        this.tasksActivationCombBox = UploadOptionsUtils.createTasksCheckBox(this.importOptions, this);
    }

    protected void prepareWindow(Window owner, Dimension preferredSize) {
        super.prepareWindow(owner, preferredSize);
        // Options are reset each time the window is prepared, so choices from an earlier showing
        // do not carry over; the combos built earlier are set back to match.
        importOptions.setDefaultOptions();
        // setSelectedItem fires each combo's action listener, which writes the same default value
        // back into importOptions, so options and combos stay equal.
        for (Map.Entry<OmeaPool, JComboBox> entry : poolComboBoxes.entrySet()) {
            entry.getValue().setSelectedItem(importOptions.getOptionsFor(entry.getKey()));
        }
        tasksActivationCombBox.setSelectedItem(importOptions.isActivateTasks());
    }

    private JComboBox createComboForPool(final OmeaPool pool) {
        // Only the "media" and "objects" pools get the full option list; every other pool gets the
        // list without the timestamp-based options.
        final JComboBox comboBox = (pool.getId().equals("media") || pool.getId().equals("objects")) ?
                UploadOptionsUtils.createAllOptionsComboBox() :
                UploadOptionsUtils.createNoTimestampOptionsComboBox();
        // The initial selection is made before the listener is attached, so building the combo
        // does not write into importOptions.
        comboBox.setSelectedItem(importOptions.getOptionsFor(pool));
        poolComboBoxes.put(pool, comboBox);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the chosen MergeOption into the options for this pool only;
                // revalidateForm then refreshes the form for the new choice.
                importOptions.setOptionsFor(pool, (MergeOption) comboBox.getSelectedItem());
                revalidateForm();
            }
        });

        return comboBox;
    }

    protected DefaultFormBuilder defineLayout() {
        // Two columns, right-aligned labels and filled components, separated by a 4 dialog-unit
        // gap; rows are added as append calls are made.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, fill:p", ""));

        for (OmeaPool pool : PortalImportOptions.getPools()) {

            // These four pool ids contain spaces, so each gets a fixed hyphenated text key instead
            // of the generic one.
            if (pool.getId().equals("mime types")) {
                builder.append(Language.getText("mime-type.module-title"), createComboForPool(pool));
            } else if (pool.getId().equals("pages privs")) {
                builder.append(Language.getText("pages-privs.module-title"), createComboForPool(pool));
            } else if (pool.getId().equals("privs roles")) {
                builder.append(Language.getText("privs-roles.module-title"), createComboForPool(pool));
            } else if (pool.getId().equals("objects features")) {
                builder.append(Language.getText("objects-features.module-title"), createComboForPool(pool));
            } else {
                // Any other pool id is used directly as the key prefix, so an id of "media" looks
                // up "media.module-title".
                builder.append(Language.getText(pool.getId() + ".module-title"), createComboForPool(pool));
            }

            builder.nextLine();
        }

        // The activation combo goes in the last row, after all pool rows.
        builder.append(Language.getText("portal-files.activate-tasks"), tasksActivationCombBox);

        return builder;
    }

    public Object validateFields() {
        return PatchStatusChanger.getStatusForAdvancedOptions(importOptions);
    }

    public boolean executeAction() {
        final File fileToExecute = FileOperation.getFileToOpen(AdvancedOptionsPane.this);
        // A null file means the chooser was left without a choice; the pane reports false and
        // nothing is uploaded.
        if (fileToExecute == null) {
            return false;
        }
        try {
            // UploadFileProcess is an inner class of the action, so it is created through that
            // action instance; a FileNotFoundException from its constructor is shown to the user
            // and the pane reports false.
            uploadAndExecutePortalFileAction.new UploadFileProcess(importOptions, fileToExecute).start();
        } catch (FileNotFoundException fnfe) {
            Messages.showErrorMessage(fnfe);
            return false;
        }
        return true;
    }
}
