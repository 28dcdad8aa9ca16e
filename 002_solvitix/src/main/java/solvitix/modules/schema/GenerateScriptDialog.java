/*
 * Builds a database script for the held schema and passes it to ScriptExecutionDialog. The user
 * chooses a generator source, either a named server connector or a custom vendor configuration
 * pane. The user also chooses a mode: a full create script, a drop script, or a differential
 * script against a stored non-dirty schema of a chosen name and version. Each helper that links
 * fields with a listener registers it through addDisposal, then runs it once at once to set the
 * initial state. executeAction turns schemas into XML, asks the session for the script, and
 * returns the result of the modal execution dialog.
 */
package solvitix.modules.schema;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import solvitix.gui.MenuFactory;
import solvitix.gui.OkCancelFormsPane;
import solvitix.modules.schema.generators.DB2GeneratorConfigurationPane;
import solvitix.modules.schema.generators.GeneratorConfigurationPane;
import solvitix.modules.schema.generators.OracleGeneratorConfigurationPane;
import solvitix.modules.schema.generators.SimpleGeneratorConfigurationPane;
import solvitix.modules.schema.io.DocumentManager;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.modules.schema.sql.GenericDatabaseBuilder;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Messages;

import pl.com.obtalor.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.obtalor.jpalio.util.VersionUtils;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.Comparators;
import torn.omea.utils.JavaUtils;
import torn.schema.SchemaException;
import torn.schema.SchemaLoadingException;
import torn.util.Disposable;
import torn.util.ValidationException;

public class GenerateScriptDialog extends OkCancelFormsPane {

	private final DefaultSchemaProject project;
	private final SchemaHolder holder;
	private final JRadioButton generatorForConnectorField;
	private final JComboBox connectorField;
	private final JRadioButton generatorCustomField;
	private final JComboBox vendorField;
	private final JPanel customConfigurationContainer;
	private final JRadioButton createScriptField;
	private final JRadioButton dropScriptField;
	private final JRadioButton differentialScriptField;
	private final JComboBox schemaNameField;
	private final JComboBox schemaVersionField;

	public GenerateScriptDialog(DefaultSchemaProject project, SchemaHolder holder) throws OmeaException {
		super(Language.getText("schema.generate.title"));
		this.holder = holder;
		this.project = project;

		// The fields must be built in this order, because each helper's listener reads fields that
		// were created before the helper is called.
		generatorForConnectorField = new JRadioButton(Language.getText("schema.generate.connector-based"), true);
		generatorCustomField = new JRadioButton(Language.getText("schema.generate.custom"), false);
		MenuFactory.createRadioGroup(generatorForConnectorField, generatorCustomField);

		connectorField = this.createConnectorsField(project.getContext().getSession());

		// The container must exist before createVendorField, whose listener fills it during that
		// call.
		customConfigurationContainer = new JPanel(new BorderLayout());
		vendorField = this.createVendorField();

		// This runs only after connectorField and vendorField are both assigned, because its
		// listener sets whether each one is enabled.
		this.disableVendorOrConnectorDependingOnGeneratorSourceSelected();


		createScriptField = new JRadioButton(Language.getText("schema.generate.full-script"), true);
		dropScriptField = new JRadioButton(Language.getText("schema.generate.drop-script"), true);
		differentialScriptField = new JRadioButton(Language.getText("schema.generate.differential-script"), false);
		// Grouping leaves only one of the three modes selected at any time.
		MenuFactory.createRadioGroup(createScriptField, dropScriptField, differentialScriptField);


		// The holder's own stored code, when it has one, becomes the default name for a
		// differential comparison.
		schemaNameField = this.createSchemaNameField(project, holder.getDbFile() != null ? holder.getDbFile().getCode() : null);
		// The version combo is created empty; the updater installed next fills its model.
		schemaVersionField = new JComboBox();
		this.updateVersionChoiceToSelectedSchemaName();
		this.enableSchemaNameVersionFieldsWhenDifferentialScript();

		this.revalidateOnChange(connectorField);
		this.revalidateOnChange(createScriptField);
		this.revalidateOnChange(dropScriptField);
		this.revalidateOnChange(differentialScriptField);
		this.revalidateOnChange(schemaNameField);
		this.revalidateOnChange(schemaVersionField);
	}


	public DefaultFormBuilder defineLayout() {
		// There are five columns: a narrow indent, a left-aligned label column and a growing field
		// column, with 4dlu gaps between them. Spanning 3 makes a radio button cover the indent
		// and the label, so its combo falls in the growing column.
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:12dlu, 4dlu, left:p, 4dlu, p:grow", ""));

		formBuilder.appendSeparator(Language.getText("schema.generate.generator"));
		formBuilder.append(this.generatorForConnectorField, 3);
		formBuilder.append(this.connectorField);
		formBuilder.nextLine();

		formBuilder.append(this.generatorCustomField, 3);
		formBuilder.append(this.vendorField);
		formBuilder.nextLine();

		// The empty string takes up the indent column, so the vendor configuration area starts
		// under the labels.
		formBuilder.append("");
		formBuilder.append(this.customConfigurationContainer, 3);
		formBuilder.nextLine();


		formBuilder.appendSeparator(Language.getText("schema.generate.script"));
		// Spanning 5 gives each mode radio button the whole row.
		formBuilder.append(this.createScriptField, 5);
		formBuilder.nextLine();

		formBuilder.append(this.dropScriptField, 5);
		formBuilder.nextLine();

		formBuilder.append(this.differentialScriptField, 5);
		formBuilder.nextLine();

		// The indent is skipped again, so the name label and combo line up under the mode buttons.
		formBuilder.append("");
		formBuilder.append(Language.getText("schema.generate.differential-script.name"), this.schemaNameField);
		formBuilder.nextLine();

		formBuilder.append("");
		formBuilder.append(Language.getText("schema.generate.differential-script.version"), this.schemaVersionField);

		return formBuilder;
	}


	@Override
	protected void windowDisposed() {
		super.windowDisposed();
		// dispose also runs after the window closes, so the disposables collected through
		// addDisposal can detach their listeners.
		this.dispose();
	}


	/**
	 * Connector mode needs only a selected name. Custom mode also needs the chosen pane's own
	 * field validation to pass.
	 */
	private boolean validateGenerator() {
		if (this.generatorForConnectorField.isSelected()) {
			return this.connectorField.getSelectedItem() != null;
		} else {
			GeneratorConfigurationPane configuration = (GeneratorConfigurationPane) this.vendorField.getSelectedItem();
			return configuration != null && configuration.validateFields();
		}
	}


	/**
	 * && binds tighter than ||, so create or drop mode passes alone, while differential mode needs
	 * both a name and a version selected.
	 */
	private boolean validateShemaMode() {
		return this.createScriptField.isSelected()
			|| dropScriptField.isSelected()
			|| this.schemaNameField.getSelectedItem() != null && this.schemaVersionField.getSelectedItem() != null;
	}


	public boolean validateFields() {
		return this.validateGenerator() && this.validateShemaMode();
	}


	public boolean executeAction() {
		try {
			// The current schema is turned into an XML string declared against the generic
			// database DTD; this same format is used for both sides of a comparison.
			String current = DocumentManager.extractDocument(GenericDatabaseBuilder.createDocument(this.holder.getSchema()), "http://spiral.example/dtd/GenericDatabase.dtd");
			String schemaFrom = null;
			String schemaTo = null;
			// Create goes from nothing to current, drop goes from current to nothing, and
			// differential goes from a stored version to current.
			if (this.createScriptField.isSelected()) {
				schemaFrom = null;
				schemaTo = current;
			} else if (this.dropScriptField.isSelected()) {
				schemaFrom = current;
				schemaTo = null;
			} else {
				schemaTo = current;

				// Retrieve schemaFrom
				for (SchemaHolder schemaHolder : this.project.getSchemas().getObjects()) {
					if (schemaHolder.getDbFile() != null && !schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY)
							&& schemaHolder.getDbFile().getCode().equals(this.schemaNameField.getSelectedItem())
							&& schemaHolder.getDbFile().getVersion().equals(this.schemaVersionField.getSelectedItem())) {
						// Loading the earlier schema can throw SchemaLoadingException, which is
						// reported below as a failure to load the previous schema.
						schemaFrom = DocumentManager.extractDocument(GenericDatabaseBuilder.createDocument(schemaHolder.ensureIsReadyOrDirty()), "http://spiral.example/dtd/GenericDatabase.dtd");
						break;
					}
				}
			}

			String script;
			if (this.generatorForConnectorField.isSelected()) {
				script = this.project.getContext().getSession().schemaGenerateConnector(schemaFrom, schemaTo, (String) this.connectorField.getSelectedItem());
			} else {
				GeneratorConfigurationPane configuration = (GeneratorConfigurationPane) this.vendorField.getSelectedItem();
				// Custom generation sends the pane's name and its parameters in place of a
				// connector name.
				script = this.project.getContext().getSession().schemaGenerateCustom(schemaFrom, schemaTo, configuration.getName(), configuration.getParams());
			}

			// The execution dialog gets this combo's own model and current selection, even when a
			// custom generator was used. Choosing a connector there therefore changes the
			// selection here too.
			ScriptExecutionDialog dialog = new ScriptExecutionDialog(this.connectorField.getModel(), (String) this.connectorField.getSelectedItem(), script, this.project.getContext().getSession());
			dialog.showAsDialog(SwingUtilities.getWindowAncestor(this), Dialog.ModalityType.DOCUMENT_MODAL);
			// The result of the execution dialog becomes this dialog's result. Each exception
			// below shows a message and falls through to return false.
			return dialog.getResult();
		} catch (SchemaException e) {
			Messages.showErrorMessage(Language.getText("schema.error.cannot-save-schema"), e);
		} catch (IOException e) {
			Messages.showErrorMessage("I/O communication failed", e);
		} catch (OmeaException e) {
			Messages.showErrorMessage(Language.getText("schema.error.sending-to-server-failed"), e);
		} catch (TransformerException e) {
			Messages.showErrorMessage("Transformation to XML failed", e);
		} catch (ValidationException e) {
			Messages.showErrorMessage(Language.getText("schema.error.validation-error"), e);
		} catch (ParserConfigurationException e) {
			Messages.showErrorMessage("XML generator configuration invalid", e);
		} catch (SchemaLoadingException e) {
			Messages.showErrorMessage(Language.getText("schema.error.cannot-load-previous-schema"), e);
		} catch (InterruptedException e) {
			Messages.showErrorMessage("User interface thread interrupted", e);
		}
		return false;
	}


	private JComboBox createConnectorsField(Session session) throws OmeaException {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The TreeSet sorts the connector names alphabetically and removes duplicates before they
		// fill the model.
		for (String name : new TreeSet<String>(session.getConnectors().keySet())) {
			model.addElement(name);
		}

		JComboBox combo = new JComboBox(model);
		combo.setEditable(false);
		// If no connector is named "palio", an uneditable JComboBox keeps its current selection,
		// which is the first name added, or nothing if the list is empty.
		combo.setSelectedItem("palio");

		return combo;
	}


	private JComboBox createVendorField() throws OmeaException {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// There are five vendor panes, and Oracle is preselected. The three Simple panes differ
		// only by the name given to them.
		OracleGeneratorConfigurationPane oracle = new OracleGeneratorConfigurationPane();
		model.addElement(oracle);
		model.addElement(new DB2GeneratorConfigurationPane());
		model.addElement(new SimpleGeneratorConfigurationPane("PostgreSQL"));
		model.addElement(new SimpleGeneratorConfigurationPane("MSSQL"));
		model.addElement(new SimpleGeneratorConfigurationPane("HSQLDB"));

		final JComboBox combo = new JComboBox(model);
		combo.setSelectedItem(oracle);
		// The configuration area shows the selected vendor pane only while the custom radio is
		// selected; otherwise it is left empty. It is listed for changes of both the vendor and
		// the radio.
		class GeneratorConfigurationSetter implements ItemListener, Disposable {
			public void itemStateChanged(ItemEvent e) {
				customConfigurationContainer.removeAll();
				GeneratorConfigurationPane configuration = generatorCustomField.isSelected() ? (GeneratorConfigurationPane) combo.getSelectedItem() : null;
				if (configuration != null) {
					customConfigurationContainer.add(configuration.getPane(), BorderLayout.CENTER);
				}
				// revalidate and repaint are needed because children are added or removed after
				// layout.
				customConfigurationContainer.revalidate();
				customConfigurationContainer.repaint();
			}


			public void dispose() {
				combo.removeItemListener(this);
				generatorCustomField.removeItemListener(this);
			}
		}
		GeneratorConfigurationSetter setter = new GeneratorConfigurationSetter();
		combo.addItemListener(setter);
		this.generatorCustomField.addItemListener(setter);
		this.addDisposal(setter);
		// This first call passes a null event, which the listener never reads. Custom mode starts
		// unselected, so the area starts empty.
		setter.itemStateChanged(null);
		return combo;
	}


	/**
	 * Only non-dirty holders with a stored file supply names, and the TreeSet removes duplicates,
	 * so several versions of one schema appear once.
	 */
	private JComboBox createSchemaNameField(DefaultSchemaProject project, String defaultSchemaName) {
		Set<String> schemaNames = new TreeSet<String>();
		for (SchemaHolder schemaHolder : project.getSchemas().getObjects()) {
			if (schemaHolder.getDbFile() != null) {
				if (!schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY)) {
					schemaNames.add(schemaHolder.getDbFile().getCode());
				}
			}
		}

		// A DefaultComboBoxModel built from an array selects its first element. The default name
		// replaces it only when it appears in the list.
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(schemaNames.toArray(new Object[schemaNames.size()])));
		if (!JavaUtils.isEmpty(defaultSchemaName) && schemaNames.contains(defaultSchemaName)) {
			combo.setSelectedItem(defaultSchemaName);
		}
		return combo;
	}


	private void updateVersionChoiceToSelectedSchemaName() {
		class SchemaVersionsUpdater implements ItemListener, Disposable {
			public void itemStateChanged(ItemEvent e) {
				String currentSchemaName = (String) schemaNameField.getSelectedItem();
				// The reversed VersionUtils comparator puts the highest version first. After
				// removeAllElements, the first addElement becomes the selection, so the newest
				// stored version is preselected.
				Set<String> schemaVersions = new TreeSet<String>(Comparators.reverse(VersionUtils.comparator));
				// An empty name leaves the version list empty, and differential validation then
				// fails.
				if (!JavaUtils.isEmpty(currentSchemaName)) {
					for (SchemaHolder schemaHolder : project.getSchemas().getObjects()) {
						DatabaseSchemaFile schemaFile = schemaHolder.getDbFile();
						if (schemaFile != null && !schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY)) {
							if (currentSchemaName.equals(schemaFile.getCode())) {
								schemaVersions.add(schemaFile.getVersion());
							}
						}
					}
				}
				DefaultComboBoxModel model = (DefaultComboBoxModel) schemaVersionField.getModel();
				model.removeAllElements();
				for (String schemaName : schemaVersions) {
					model.addElement(schemaName);
				}
			}


			public void dispose() {
				schemaNameField.removeItemListener(this);
			}
		}
		SchemaVersionsUpdater updater = new SchemaVersionsUpdater();
		this.schemaNameField.addItemListener(updater);
		this.addDisposal(updater);
		// Run once at once so the versions match the initially selected name.
		updater.itemStateChanged(null);
	}


	private void disableVendorOrConnectorDependingOnGeneratorSourceSelected() {
		// Listening only to the connector radio is enough, because switching to custom fires a
		// deselect event on it.
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean connector = generatorForConnectorField.isSelected();
				connectorField.setEnabled(connector);
				vendorField.setEnabled(!connector);
			}
		};
		// The helper adds the listener and returns a disposable that removes it; the disposable is
		// kept with the others.
		this.addDisposal(Disposal.addItemListenerAndCreateDisposal(this.generatorForConnectorField, listener));
		listener.itemStateChanged(null);
	}


	private void enableSchemaNameVersionFieldsWhenDifferentialScript() {
		class SchemaNameVersionDisabler implements ItemListener, Disposable {
			/**
			 * Leaving differential mode fires a deselect event on this radio, so one listener
			 * covers every mode change.
			 */
			public void itemStateChanged(ItemEvent e) {
				boolean enable = differentialScriptField.isSelected();
				schemaNameField.setEnabled(enable);
				schemaVersionField.setEnabled(enable);
			}


			public void dispose() {
				differentialScriptField.removeItemListener(this);
			}
		}
		SchemaNameVersionDisabler updater = new SchemaNameVersionDisabler();
		this.differentialScriptField.addItemListener(updater);
		this.addDisposal(updater);
		updater.itemStateChanged(null);
	}
}
