/*
 * Shows a dialog that asks for a schema name and version and then hands them to the abstract
 * sendToServer, which subclasses implement. The name combo lists the distinct schema codes from
 * the project. The version combo is refilled with that name's known versions each time the name
 * editor's text changes. executeAction compares the entered pair with the project's schemas and
 * asks for confirmation before replacing an existing version or sending one that compares lower
 * than an existing version. It returns true only when sendToServer completes without throwing.
 */
package solvitix.modules.schema;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import solvitix.gui.OkCancelFormsPane;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;
import torn.schema.SchemaException;
import torn.util.Disposable;

public abstract class SendToServerDialog extends OkCancelFormsPane
{
    private final JComboBox schemaNameField;

    private final JComboBox schemaVersionField;

    /**
     * Source of the schema list for both combos and for the duplicate and ordering checks in
     * executeAction; it is read again on every update, never cached.
     */
    private final DefaultSchemaProject project;

    public SendToServerDialog(DefaultSchemaProject project, SchemaHolder schemaToSave) {
        super(Language.getText("schema.send-to-server.title"));

        this.project = project;

        // The version combo must exist before updateVersionsWhenNameChanges runs, because its
        // immediate update call reads and refills it. The project must be assigned first, because
        // both field builders iterate it.
        schemaVersionField = createSchemaVersionField();
        // The preset name is the code of the schema being saved, or null when it has no database
        // file, in which case nothing is preselected.
        schemaNameField = createSchemaNameField(schemaToSave.getDbFile() != null ? schemaToSave.getDbFile().getCode() : null);
        updateVersionsWhenNameChanges();

        // Both combos are editable, so their editors are text fields; listening to them lets the
        // dialog revalidate on each keystroke instead of waiting for a committed selection.
        revalidateOnChange((JTextField)schemaVersionField.getEditor().getEditorComponent());
        revalidateOnChange((JTextField)schemaNameField.getEditor().getEditorComponent());
    }

    public DefaultFormBuilder defineLayout()
    {
        // Two columns: labels right-aligned at preferred width, and fields that take the extra
        // width, with a 4-dialog-unit gap between them.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, p:grow", ""));

        formBuilder.append(Language.getText("schema.send-to-server.name"), schemaNameField);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("schema.send-to-server.version"), schemaVersionField, 1);
        formBuilder.nextLine();

        return formBuilder;
    }

    /**
     * Reads the raw editor text rather than the selected items, so typed but uncommitted values
     * are checked. An empty name or a version that VersionUtils rejects makes the form invalid.
     */
    public boolean validateFields()
    {
        String schemaVersion = ((JTextComponent)schemaVersionField.getEditor().getEditorComponent()).getText();
        String schemaName = ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getText();

        return !JavaUtils.isEmpty(schemaName) && VersionUtils.isValidVersion(schemaVersion);
    }
    public abstract void sendToServer(String schemaName, String schemaVersion) throws SchemaException, IOException, OmeaException;

    public boolean executeAction()
    {
        String schemaVersion = ((JTextComponent)schemaVersionField.getEditor().getEditorComponent()).getText();
        String schemaName = ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getText();

        // Both flags are set over a single pass through all schemas with the same code. For
        // example, if the entered version compares equal to one stored file and lower than
        // another, both become true and only the combined prompt is shown, not two separate ones.
        boolean warningReplacement = false;
        boolean warningNotLast = false;

        for (SchemaHolder schemaHolder : project.getSchemas().getObjects()) {
            DatabaseSchemaFile file = schemaHolder.getDbFile();

            if (file != null && schemaName.equals(file.getCode())) {
                int comparison = VersionUtils.compareVersions(schemaVersion, file.getVersion());
                if (comparison == 0) {
                    warningReplacement = true;
                }
                if (comparison < 0) {
                    warningNotLast = true;
                }
            }
        }

        // Declining any prompt returns false before anything is sent; with neither flag set,
        // sending proceeds without asking.
        if (warningReplacement && warningNotLast) {
            if (!Messages.confirm(this, Language.getText("schema.send-to-server.confirm-replace-not-last"))) {
                return false;
            }
        } else if (warningReplacement) {
            if (!Messages.confirm(this, Language.getText("schema.send-to-server.confirm-replace"))) {
                return false;
            }
        } else if (warningNotLast) {
            if (!Messages.confirm(this, Language.getText("schema.send-to-server.confirm-not-last"))) {
                return false;
            }
        }

        // Each failure type gets its own message; all of them fall through to return false, so the
        // caller sees the action as not completed.
        try {
            sendToServer(schemaName, schemaVersion);
            return true;
        } catch (SchemaException e) {
            Messages.showErrorMessage(Language.getText("schema.error.cannot-save-schema"), e);
        } catch (IOException e) {
            Messages.showErrorMessage("I/O communication failed", e);
        } catch (OmeaException e) {
            Messages.showErrorMessage(Language.getText("schema.error.sending-to-server-failed"), e);
        }
        return false;
    }

    /**
     * The TreeSet drops duplicate codes, since several versions share one name, and keeps the list
     * sorted. Schemas without a database file are skipped.
     */
    private JComboBox createSchemaNameField(String defaultSchemaName)
    {
        Set<String> schemaNames = new TreeSet<String>();
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        for (SchemaHolder schemaHolder : project.getSchemas().getObjects()) {
            DatabaseSchemaFile schemaFile = schemaHolder.getDbFile();
            if (schemaFile != null) {
                schemaNames.add(schemaFile.getCode());
            }
        }
        for (String schemaName : schemaNames) {
            model.addElement(schemaName);
        }

        JComboBox combo = new JComboBox(model);
        // The selection is made before the combo becomes editable. At that point Swing only
        // accepts an item already in the model, so a preset name that is not among the project's
        // codes leaves the selection unchanged.
        if (defaultSchemaName != null) {
            combo.setSelectedItem(defaultSchemaName);
        }
        combo.setEditable(true);
        return combo;
    }

    private JComboBox createSchemaVersionField()
    {
        // Starts with an empty model; the version updater fills it, and setEditable lets the user
        // type a version that is not in the list yet.
        JComboBox combo = new JComboBox(new DefaultComboBoxModel());
        combo.setEditable(true);
        return combo;
    }

    /**
     * The local class's update method is wired to the name editor's document, registered for
     * disposal, and run once immediately so the version list matches the preset name when the
     * dialog opens.
     */
    private void updateVersionsWhenNameChanges()
    {
        class SchemaVersionsUpdater implements DocumentListener, Disposable
        {
            public void update()
            {
                String currentSchemaName = (String)schemaNameField.getSelectedItem();
                String currentSchemaVersion = (String)schemaVersionField.getSelectedItem();

                // A TreeSet gives each version once, in string order. A blank name yields an empty
                // list.
                Set<String> schemaVersions = new TreeSet<String>();

                if (!JavaUtils.isEmpty(currentSchemaName)) {
                    for (SchemaHolder schemaHolder : project.getSchemas().getObjects()) {
                        DatabaseSchemaFile schemaFile = schemaHolder.getDbFile();
                        if (schemaFile != null && (currentSchemaName.equals(schemaFile.getCode())))
                        {
                            schemaVersions.add(schemaFile.getVersion());
                        }
                    }
                }

                DefaultComboBoxModel model = (DefaultComboBoxModel)schemaVersionField.getModel();
                // The previous version is captured before the model is cleared and restored
                // afterwards, because the combo is editable and accepts a value outside the list.
                // This keeps the version the user typed while the list is refilled.
                model.removeAllElements();
                for (String schemaName : schemaVersions) {
                    model.addElement(schemaName);
                }
                if (!JavaUtils.isEmpty(currentSchemaVersion)) {
                    schemaVersionField.setSelectedItem(currentSchemaVersion);
                }
            }

            /**
             * Detaches the listener from the same document it was added to, so it stops referring
             * to this dialog.
             */
            public void dispose()
            {
                ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getDocument().removeDocumentListener(this);
            }

            /**
             * Insertions, removals and attribute changes all trigger a full refill, since any edit
             * can change which name is current.
             */
            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            public void changedUpdate(DocumentEvent e)
            {
                update();
            }
        }

        SchemaVersionsUpdater updater = new SchemaVersionsUpdater();
        ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getDocument().addDocumentListener(updater);
        addDisposal(updater);
        updater.update();
    }

    protected void windowDisposed()
    {
        super.windowDisposed();
        dispose();
    }
}
