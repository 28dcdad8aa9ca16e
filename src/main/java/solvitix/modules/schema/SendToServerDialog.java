/*
 * Abstract dialog that collects a schema name and version and passes them to the subclass's
 * sendToServer. The name combo is editable and offers the codes of the project's schemas. A
 * document listener on its editor rebuilds the version combo with every known version of the typed
 * name, highest first. validateFields requires a non-empty name and a version that VersionUtils
 * accepts. executeAction then checks existing versions of that name, asks for confirmation before
 * a replacement or a lower version, and reports each sendToServer exception as an error message.
 */
package solvitix.modules.schema;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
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
import torn.omea.gui.Comparators;
import torn.omea.utils.JavaUtils;
import torn.schema.SchemaException;
import torn.util.Disposable;

public abstract class SendToServerDialog extends OkCancelFormsPane {
	private final JComboBox schemaNameField;
	private final JComboBox schemaVersionField;
	private final DefaultSchemaProject project;
	
	protected SendToServerDialog(DefaultSchemaProject project, SchemaHolder schemaToSave) {
		super(Language.getText("schema.send-to-server.title"));
		this.project = project;
		
		// The version combo must exist before updateVersionsWhenNameChanges, whose first update
		// fills its model. The name defaults to the code of the schema being saved, or to none
		// when that schema has no database file.
		schemaVersionField = createSchemaVersionField();
		schemaNameField = createSchemaNameField(schemaToSave.getDbFile() != null ? schemaToSave.getDbFile().getCode() : null);
		updateVersionsWhenNameChanges();
		
		// The editors' text components are registered rather than the combos, so text typed into
		// them is covered, not only picked items.
		revalidateOnChange((JTextComponent)schemaVersionField.getEditor().getEditorComponent());
		revalidateOnChange((JTextComponent)schemaNameField.getEditor().getEditorComponent());
		setDisposeAllOnWindowDispose(true);
	}
	
	public DefaultFormBuilder defineLayout() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, p:grow", ""));
		builder.append(Language.getText("schema.send-to-server.name"), schemaNameField); builder.nextLine();
		builder.append(Language.getText("schema.send-to-server.version"), schemaVersionField, 1); builder.nextLine();
		return builder;
	}

	public Object validateFields() {
		String schemaVersion = ((JTextComponent)schemaVersionField.getEditor().getEditorComponent()).getText();
		String schemaName = ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getText();
		// Both values come from the editors' typed text rather than the selected items, matching
		// what executeAction later sends.
		return !JavaUtils.isEmpty(schemaName) && VersionUtils.isValidVersion(schemaVersion) ? null : "No selected schema name or/and version";
	}

	/**
	 * Subclasses perform the actual transfer. Any of the three declared exceptions is caught and
	 * reported by executeAction, which then returns false.
	 */
	public abstract void sendToServer(String schemaName, String schemaVersion) throws SchemaException, IOException, OmeaException;
	
	public boolean executeAction() {
		String schemaVersion = ((JTextComponent)schemaVersionField.getEditor().getEditorComponent()).getText();
		String schemaName = ((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getText();

		// 1. redeploying schema
		// 2. create last version of schema
		boolean warningReplacement = false;	
		boolean warningNotLast = false;
		// Compares the entered version with every schema in getAllSchemas that has the same code.
		// Example: with existing versions 1.0 and 2.0, entering 1.0 gives c == 0 against 1.0 and c
		// < 0 against 2.0, so both flags are set and the combined confirmation is shown. Entering
		// 3.0 sets neither flag, and the schema is sent without asking.
		for(SchemaHolder sh : project.getAllSchemas().getObjects()) {
			DatabaseSchemaFile dbf = sh.getDbFile();
			if ( dbf != null && schemaName.equals(dbf.getCode()) ) {
				// compare with each existing version of this schema
				int c = VersionUtils.compareVersions(schemaVersion, dbf.getVersion());
				if ( c == 0 ) warningReplacement = true;
				if ( c < 0 ) warningNotLast = true;
			}
		}
		// A declined confirmation returns false before sendToServer is ever called.
		if ( warningReplacement && warningNotLast) {
			if ( !Messages.confirm(this, Language.getText("schema.send-to-server.confirm-replace-not-last")) ) return false;
		} else if ( warningReplacement ) {
			if ( !Messages.confirm(this, Language.getText("schema.send-to-server.confirm-replace")) ) return false;
		} else if ( warningNotLast ) {
			if ( !Messages.confirm(this, Language.getText("schema.send-to-server.confirm-not-last")) ) return false;
		}	
				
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
		// Reached only after one of the exceptions has been reported.
		return false;
	}
	
	private JComboBox createSchemaNameField(String defaultSchemaName) {
		// The TreeSet drops duplicate codes, since several versions of one schema share a code,
		// and sorts them in String order. Names come from getSchemas, while versions are looked up
		// in getAllSchemas.
		Set<String> schemaNames = new TreeSet<String>();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (SchemaHolder sh : project.getSchemas().getObjects()) {
			DatabaseSchemaFile dbf = sh.getDbFile();
			if ( dbf != null ) schemaNames.add(dbf.getCode());
		}
		for (String s : schemaNames) model.addElement(s);
		JComboBox combo = new JComboBox(model);
		if ( defaultSchemaName != null ) combo.setSelectedItem(defaultSchemaName);
		// Editable so that a new schema name can be typed; validateFields and executeAction read
		// that text from the editor.
		combo.setEditable(true);
		return combo;
	}	
	
	private static JComboBox createSchemaVersionField() {
		JComboBox combo = new JComboBox(new DefaultComboBoxModel());
		combo.setEditable(true);
		return combo;
	}

	private void updateVersionsWhenNameChanges() {
		// A local class, so it can reach the two combo fields and the project directly. It is
		// Disposable so that its listener can be detached from the name editor's document.
		class SchemaVersionsUpdater implements DocumentListener, Disposable {
			public void update() {
				String currentSchemaName = (String)schemaNameField.getSelectedItem();
				String currentSchemaVersion = (String)schemaVersionField.getSelectedItem();
				
				// The reversed VersionUtils comparator puts the highest version first. Versions
				// that compare as equal collapse into one entry.
				Set<String> schemaVersions = new TreeSet<String>(Comparators.reverse(VersionUtils.comparator));
				if ( !JavaUtils.isEmpty(currentSchemaName) ) {
					for(SchemaHolder sh : project.getAllSchemas().getObjects()) {
						DatabaseSchemaFile dbf = sh.getDbFile();
						if ( dbf != null && currentSchemaName.equals(dbf.getCode()) ) {
							schemaVersions.add(dbf.getVersion());
						}
					}
				}

				DefaultComboBoxModel model = (DefaultComboBoxModel)schemaVersionField.getModel();
				model.removeAllElements();
				for(String s : schemaVersions) model.addElement(s);
				// The version chosen or typed before the rebuild is put back after the model is
				// cleared, so changing the name does not erase it, even when the new name has no
				// such version.
				if ( !JavaUtils.isEmpty(currentSchemaVersion) ) schemaVersionField.setSelectedItem(currentSchemaVersion);
			}
			
			public void dispose() {
				((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getDocument().removeDocumentListener(this);
			}
			
			/**
			 * Every kind of edit to the name text triggers a full rebuild of the version list.
			 */
			public void insertUpdate(DocumentEvent e) { update(); }
			public void removeUpdate(DocumentEvent e) { update(); }
			public void changedUpdate(DocumentEvent e) { update(); }
		};
		
		SchemaVersionsUpdater updater = new SchemaVersionsUpdater();
		((JTextComponent)schemaNameField.getEditor().getEditorComponent()).getDocument().addDocumentListener(updater);
		// Registered with addDisposal so that the pane can call dispose, which removes the
		// listener from the document.
		addDisposal(updater);
		// Runs once immediately so the versions of the default name are listed before any edit.
		updater.update();
	}
	
	

}
