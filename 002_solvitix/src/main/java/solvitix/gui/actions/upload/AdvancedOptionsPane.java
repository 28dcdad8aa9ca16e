/*
 * Lets the user pick a merge option for each pool from PortalImportOptions.getPools(), plus a
 * task-activation choice, then uploads and runs a chosen file with those options. One
 * PortalImportOptions object is shared by every combo listener, the task-activation combo, the
 * reset in prepareWindow and executeAction. Each combo change writes into that object and asks
 * PatchStatusChanger to update the status for this pane. The pool combos exist only after
 * defineLayout has run; before that, prepareWindow's resync loop has nothing to visit.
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
import palio.services.portal.importing.PortalImportOptions;

import torn.omea.framework.core.OmeaPool;

public class AdvancedOptionsPane extends FormsPane {

    /**
     * Changed in place by the combo listeners and by setDefaultOptions, and handed as is to the
     * upload process, so the upload gets whatever the combos last wrote.
     */
    private final PortalImportOptions importOptions = new PortalImportOptions();

    /**
     * Filled by createComboForPool with one entry per pool, so prepareWindow can put each combo
     * back on its pool's option after a reset.
     */
    private final Map<OmeaPool, JComboBox> poolComboBoxes = new HashMap<OmeaPool, JComboBox>();

    private final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction;
    private final JComboBox tasksActivationCombBox;

    AdvancedOptionsPane(final UploadAndExecutePortalFileAction uploadAndExecutePortalFileAction) {
        super(Language.getText("portal-files.upload-execute.advanced"));
        this.uploadAndExecutePortalFileAction = uploadAndExecutePortalFileAction;
        tasksActivationCombBox = UploadOptionsUtils.createTasksCheckBoxForAdvancedOptionsPane(importOptions);
    }

    protected void prepareWindow(Window dialog, Dimension size) {
        super.prepareWindow(dialog, size);
        // The options are reset each time the window is prepared, so choices from an earlier
        // showing do not carry over; the pool combo boxes are reselected to match.
        importOptions.setDefaultOptions();
        // JComboBox.setSelectedItem fires action events even when the item is unchanged, so each
        // combo's listener writes the default back into importOptions and refreshes the status.
        for (Map.Entry<OmeaPool, JComboBox> entry : poolComboBoxes.entrySet()) {
            entry.getValue().setSelectedItem(importOptions.getOptionsFor(entry.getKey()));
        }
    }

    private JComboBox createComboForPool(final OmeaPool pool) {
        final JComboBox comboBox;
        // Only pools with the ids "media" and "objects" get the full option list; every other pool
        // gets the list without the timestamp options.
        if (pool.getId().equals("media") || pool.getId().equals("objects")) {
            comboBox = UploadOptionsUtils.createAllOptionsComboBox();
        } else {
            comboBox = UploadOptionsUtils.createNoTimestampOptionsComboBox();
        }
        // The initial selection is set before the listener is attached, so building the combo
        // neither writes into importOptions nor touches the status.
        comboBox.setSelectedItem(importOptions.getOptionsFor(pool));
        poolComboBoxes.put(pool, comboBox);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importOptions.setOptionsFor(pool, (PortalImportOptions.MergeOption) comboBox.getSelectedItem());
                PatchStatusChanger.optionallyChangeStatusForAdvancedOptionsPane(importOptions);
            }
        });
        return comboBox;
    }

    protected DefaultFormBuilder defineLayout() {
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, fill:p", ""));
        // The first pool's combo becomes the second component of this form's panel, after its
        // label; PatchPaneWithStatus looks it up by that index when this tab is selected.
        for (OmeaPool pool : PortalImportOptions.getPools()) {
            // Three ids contain spaces and have their own text keys; any other id forms its key by
            // suffix, so "media" gives "media.module-title". Each pool takes one row of label, gap
            // and combo.
            if (pool.getId().equals("mime types")) {
                builder.append(Language.getText("mime-type.module-title"), createComboForPool(pool));
            } else if (pool.getId().equals("pages privs")) {
                builder.append(Language.getText("pages-privs.module-title"), createComboForPool(pool));
            } else if (pool.getId().equals("privs roles")) {
                builder.append(Language.getText("privs-roles.module-title"), createComboForPool(pool));
            } else {
                builder.append(Language.getText(pool.getId() + ".module-title"), createComboForPool(pool));
            }
            builder.nextLine();
        }
        builder.append(Language.getText("portal-files.activate-tasks"), tasksActivationCombBox);
        return builder;
    }

    public boolean validateFields() {
        return true;
    }

    public boolean executeAction() {
        final File fileToExecute = FileOperation.getFileToOpen(this);
        // A null file ends with false and starts nothing; false is also returned after a
        // FileNotFoundException has been shown.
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
