/*
 * Dialog pane that turns the schema being edited into an SQL script and hands the script to a
 * script execution dialog. The user picks a generator, either a server connector by name or a
 * vendor whose configuration pane appears below the choice. The user also picks a script kind:
 * create (from nothing to the current schema), drop (from the current schema to nothing) or
 * differential (from a stored, non-dirty schema chosen by code and version to the current one).
 * The constructor wires item listeners that keep the enabled fields, the vendor pane and the
 * version list in step; each listener is registered for disposal and run once straight away to set
 * the starting state. validateFields gates the action, and executeAction serialises the schemas,
 * asks the session for the script and returns the execution dialog's result.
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

public class GenerateScriptDialog extends OkCancelFormsPane
{
	private final DefaultSchemaProject project;
	private final SchemaHolder holder;
	/**
	 * Chooses between a named server connector and a custom vendor generator; both buttons share
	 * one radio group.
	 */
	private final JRadioButton generatorForConnectorField;
	private final JComboBox connectorField;
	private final JRadioButton generatorCustomField;
	private final JComboBox vendorField;
	private final JPanel customConfigurationContainer;
	/**
	 * Script kind, in one radio group; the differential case is taken whenever neither create nor
	 * drop is selected.
	 */
	private final JRadioButton createScriptField, dropScriptField, differentialScriptField;
	/**
	 * Used only for differential scripts: the code of a stored schema and one of its versions.
	 */
	private final JComboBox schemaNameField, schemaVersionField;

	public GenerateScriptDialog(DefaultSchemaProject project, SchemaHolder holder) throws OmeaException
	{
		super(Language.getText("schema.generate.title"));

		this.holder = holder;
		this.project = project;

		// build view
		this.generatorForConnectorField = new JRadioButton(Language.getText("schema.generate.connector-based"), true);
		this.generatorCustomField = new JRadioButton(Language.getText("schema.generate.custom"), false);
		MenuFactory.createRadioGroup(generatorForConnectorField, generatorCustomField);
		// Connector names are read from the session once, when the dialog is built.
		this.connectorField = createConnectorsField(project.getContext().getSession());
		// Must exist before createVendorField, because that method's listener fills this container
		// immediately.
		customConfigurationContainer = new JPanel(new BorderLayout());
		this.vendorField = createVendorField();
		// Needs both connectorField and vendorField assigned, because the listener installed here
		// runs at once.
		disableVendorOrConnectorDependingOnGeneratorSourceSelected();
		
		this.createScriptField = new JRadioButton(Language.getText("schema.generate.create-script"), true);
		this.dropScriptField = new JRadioButton(Language.getText("schema.generate.drop-script"), true);
		this.differentialScriptField = new JRadioButton(Language.getText("schema.generate.differential-script"), false);
		MenuFactory.createRadioGroup(createScriptField, dropScriptField, differentialScriptField);
		// Passes the edited schema's file code as the default when it has a database file;
		// otherwise the model keeps its first name selected.
		this.schemaNameField = createSchemaNameField(project, holder.getDbFile() != null ? holder.getDbFile().getCode() : null);
		this.schemaVersionField = new JComboBox();
		// The version box starts empty and is filled here for the preselected name, so
		// schemaNameField must already be set.
		updateVersionChoiceToSelectedSchemaName();
		// Placed after both the name and version boxes exist, because its listener runs
		// immediately and touches both.
		enableSchemaNameVersionFieldsWhenDifferentialScript();

		// revalidate dialog on any field change
		revalidateOnChange(connectorField);
		revalidateOnChange(createScriptField);
		revalidateOnChange(dropScriptField);
		revalidateOnChange(differentialScriptField);
		revalidateOnChange(schemaNameField);
		revalidateOnChange(schemaVersionField);

		// when closed dispose all added listeners, etc.
		setDisposeAllOnWindowDispose(true);
	}

	/**
	 * Three columns: a left-aligned label or radio button at preferred width, a 4dlu gap, and a
	 * growing field. A span of 3 fills a whole row, and the builder adds rows as needed because
	 * the row spec is empty.
	 */
	public DefaultFormBuilder defineLayout()
	{
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout( "left:p, 4dlu, p:grow", "" ));

		generatorForConnectorField.setPreferredSize(generatorForConnectorField.getMinimumSize());
		formBuilder.appendSeparator(Language.getText("schema.generate.generator"));
		formBuilder.append(generatorForConnectorField);
		formBuilder.append(connectorField);
		formBuilder.nextLine();
		formBuilder.append(generatorCustomField);
		formBuilder.append(vendorField);
		formBuilder.nextLine();
		formBuilder.append(customConfigurationContainer, 3);
		
		formBuilder.nextLine();
		formBuilder.appendSeparator(Language.getText("schema.generate.script"));
		formBuilder.append(createScriptField, 3); formBuilder.nextLine();
		formBuilder.append(dropScriptField, 3); formBuilder.nextLine();
		formBuilder.append(differentialScriptField, 3); formBuilder.nextLine();
		formBuilder.append(Language.getText("schema.generate.differential-script.name"), schemaNameField);
		formBuilder.nextLine();
		formBuilder.append(Language.getText("schema.generate.differential-script.version"), schemaVersionField);

		return formBuilder;
	}

	/**
	 * Connector mode needs a selected connector name. Custom mode needs a selected vendor whose
	 * own fields validate.
	 */
	private boolean validateGenerator()
	{
		if (generatorForConnectorField.isSelected())
		{
			return connectorField.getSelectedItem() != null;
		}
		else
		{
			GeneratorConfigurationPane configuration = (GeneratorConfigurationPane) vendorField.getSelectedItem();
			return configuration != null && configuration.validateFields();
		}
	}

	/**
	 * Create and drop need nothing more. A differential script needs both a schema code and a
	 * version, so a code with no listed versions fails.
	 */
	private boolean validateSchemaMode()
	{
		return (createScriptField.isSelected() || dropScriptField.isSelected())
			|| (schemaNameField.getSelectedItem() != null && schemaVersionField.getSelectedItem() != null);
	}

	public Object validateFields()
	{
		// Returns null when valid and a message otherwise, as the caller expects.
		return validateGenerator() && validateSchemaMode() ? null : "Generate or schema is not valid";
	}

	public boolean executeAction() 
	{
		try
		{
			// Serialises the schema being edited to a generic database XML string. It is the
			// target for create and differential scripts and the source for drop.
			String current = DocumentManager.extractDocument(GenericDatabaseBuilder.createDocument(holder.getSchema()), "http://schemas.example/dtd/GenericDatabase.dtd");
			String schemaFrom;
			String schemaTo;
			// A null side stands for no schema: create goes from nothing to the current schema,
			// and drop goes from the current schema to nothing.
			if (createScriptField.isSelected())
			{
				schemaFrom = null;
				schemaTo = current;
			}
			else if (dropScriptField.isSelected())
			{
				schemaTo = null;
				schemaFrom = current;
			}
			else
			{
				schemaTo = current;
				schemaFrom = null;
				// Scans all schemas for a non-dirty one whose file code and version equal the
				// chosen ones; the first match is loaded and serialised. If none matches,
				// schemaFrom stays null.
				for (SchemaHolder schemaHolder : this.project.getAllSchemas().getObjects())
				{
					if (schemaHolder.getDbFile() != null 
						&&  !schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY) 
						&&  schemaHolder.getDbFile().getCode().equals(schemaNameField.getSelectedItem()) 
						&&  schemaHolder.getDbFile().getVersion().equals(schemaVersionField.getSelectedItem()))
					{
						schemaFrom = DocumentManager.extractDocument(GenericDatabaseBuilder.createDocument(schemaHolder.ensureIsReadyOrDirty()), "http://schemas.example/dtd/GenericDatabase.dtd");
						break;
					}
				}
			}

			String script;
			if (generatorForConnectorField.isSelected())
			{
				// In connector mode, the session produces the script for the selected connector
				// name.
				script = project.getContext().getSession().schemaGenerateConnector(schemaFrom, schemaTo, (String) connectorField.getSelectedItem());
			}
			else
			{
				GeneratorConfigurationPane configuration = (GeneratorConfigurationPane) vendorField.getSelectedItem();
				// In custom mode, the session receives the selected vendor pane's name and its
				// collected parameters.
				script = project.getContext().getSession().schemaGenerateCustom(schemaFrom, schemaTo, configuration.getName(), configuration.getParams());
			}

			// The execution dialog gets the connector model and current connector selection along
			// with the script, whichever generator produced the script.
			ScriptExecutionDialog dialog = new ScriptExecutionDialog(connectorField.getModel(), (String) connectorField.getSelectedItem(), script, project.getContext().getSession());
			// Shown modal to the window holding this pane; its result is then returned as this
			// action's result.
			dialog.showAsDialog(SwingUtilities.getWindowAncestor(this), Dialog.ModalityType.DOCUMENT_MODAL);

			return dialog.getResult();
		}
		catch (SchemaException e)
		{
			Messages.showErrorMessage(Language.getText("schema.error.cannot-save-schema"), e);
		}
		catch (IOException e)
		{
			Messages.showErrorMessage("I/O communication failed", e);
		}
		catch (OmeaException e)
		{
			Messages.showErrorMessage(Language.getText("schema.error.sending-to-server-failed"), e);
		}
		catch (TransformerException e)
		{
			Messages.showErrorMessage("Transformation to XML failed", e);
		}
		catch (ValidationException e)
		{
			Messages.showErrorMessage(Language.getText("schema.error.validation-error"), e);
		}
		catch (ParserConfigurationException e)
		{
			Messages.showErrorMessage("XML generator configuration invalid", e);
		}
		catch (SchemaLoadingException e)
		{
			Messages.showErrorMessage(Language.getText("schema.error.cannot-load-previous-schema"), e);
		}
		catch (InterruptedException e)
		{
			Messages.showErrorMessage("User interface thread interrupted", e);
		}
		return false;
	} 
	
	/**
	 * Names are sorted alphabetically by the TreeSet. A non-editable JComboBox ignores
	 * setSelectedItem for a value not in its list, so if "palio" is absent the first name stays
	 * selected; with no connectors the selection is null and connector mode fails validation.
	 */
	private static JComboBox createConnectorsField(Session session) throws OmeaException
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		for (String schemaName : new TreeSet<String>(session.getConnectors().keySet()))
		{
			model.addElement(schemaName);
		}

		JComboBox combo = new JComboBox(model);
		combo.setEditable(false);
		combo.setSelectedItem("palio");
		return combo;
	}

	/**
	 * Offers a fixed list of vendor configuration panes, with the Oracle pane first and
	 * preselected.
	 */
	private JComboBox createVendorField()
	{
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		OracleGeneratorConfigurationPane oracle = new OracleGeneratorConfigurationPane();
		model.addElement(oracle);
		model.addElement(new DB2GeneratorConfigurationPane());
		model.addElement(new SimpleGeneratorConfigurationPane("PostgreSQL"));
		model.addElement(new SimpleGeneratorConfigurationPane("MSSQL"));
		model.addElement(new SimpleGeneratorConfigurationPane("HSQLDB"));

		final JComboBox combo = new JComboBox(model);
		combo.setSelectedItem(oracle);

		// Shows the selected vendor's pane in the container only while custom mode is on. It
		// listens to both the vendor box and the custom radio button and never reads the event, so
		// it can be called with null.
		class GeneratorConfigurationSetter implements ItemListener, Disposable
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Clearing first means switching vendors never leaves two panes; revalidate and
				// repaint then make the swap visible.
				customConfigurationContainer.removeAll();
				
				GeneratorConfigurationPane configuration = generatorCustomField.isSelected() ? (GeneratorConfigurationPane) combo.getSelectedItem() : null;
				if (configuration != null)
				{
					customConfigurationContainer.add(configuration.getPane(), BorderLayout.CENTER);
				}
				customConfigurationContainer.revalidate();
				customConfigurationContainer.repaint();
			}

			public void dispose()
			{
				combo.removeItemListener(this);
				generatorCustomField.removeItemListener(this);
			}
		}

		GeneratorConfigurationSetter setter = new GeneratorConfigurationSetter();
		combo.addItemListener(setter);
		generatorCustomField.addItemListener(setter);
		this.addDisposal(setter);
		// Runs once now so the container matches the starting state; connector mode is selected at
		// first, so the container stays empty.
		setter.itemStateChanged(null);
		return combo;
	}
	
	/**
	 * Collects the file codes of non-dirty schemas that have a database file. The TreeSet sorts
	 * them and merges duplicates when several versions share a code.
	 */
	private static JComboBox createSchemaNameField(DefaultSchemaProject project, String defaultSchemaName) 
	{
		Set<String> schemaNames = new TreeSet<String>();
		for (SchemaHolder schemaHolder : project.getSchemas().getObjects())
		{
			if (schemaHolder.getDbFile() != null && !schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY))
			{
				schemaNames.add(schemaHolder.getDbFile().getCode());
			}
		}
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(schemaNames.toArray(new Object[schemaNames.size()])));
		// The default is applied only when it is non-empty and present in the list.
		if (!JavaUtils.isEmpty(defaultSchemaName) && schemaNames.contains(defaultSchemaName))
		{
			combo.setSelectedItem(defaultSchemaName);
		}
		return combo;
	}

	private void updateVersionChoiceToSelectedSchemaName()
	{
		// Refills the version box from getAllSchemas, while the names come from getSchemas. It
		// lists the versions of non-dirty files with the chosen code, ordered by the reverse of
		// VersionUtils.comparator, so the first entry is the greatest by that comparator.
		class SchemaVersionsUpdater implements ItemListener, Disposable
		{
			public void itemStateChanged(ItemEvent e)
			{
				String currentSchemaName = (String) schemaNameField.getSelectedItem();
				Set<String> schemaVersions = new TreeSet<String>(Comparators.reverse(VersionUtils.comparator));
				if (!JavaUtils.isEmpty(currentSchemaName))
				{
					for (SchemaHolder schemaHolder : project.getAllSchemas().getObjects())
					{
						DatabaseSchemaFile schemaFile = schemaHolder.getDbFile();
						if (schemaFile != null && !schemaHolder.isStateOneOf(SchemaHolder.SchemaState.DIRTY) && currentSchemaName.equals(schemaFile.getCode()))
						{
							schemaVersions.add(schemaFile.getVersion());
						}
					}
				}
				DefaultComboBoxModel model = (DefaultComboBoxModel) schemaVersionField.getModel();
				// After clearing, DefaultComboBoxModel selects the first version added. With no
				// name chosen, the box stays empty.
				model.removeAllElements();
				for (String schemaName : schemaVersions)
				{
					model.addElement(schemaName);
				}
			}

			public void dispose() 
			{
				schemaNameField.removeItemListener(this);	
			}
		}

		SchemaVersionsUpdater updater = new SchemaVersionsUpdater();
		schemaNameField.addItemListener(updater);
		this.addDisposal(updater);
		updater.itemStateChanged(null);
	}

	/**
	 * Keeps the connector box enabled only in connector mode and the vendor box only otherwise. It
	 * listens on the connector radio button only and runs once now to set the initial state.
	 */
	private void disableVendorOrConnectorDependingOnGeneratorSourceSelected()
	{
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				boolean connector = generatorForConnectorField.isSelected();
				connectorField.setEnabled(connector);
				vendorField.setEnabled(!connector);
			}
		};
		this.addDisposal(Disposal.addItemListenerAndCreateDisposal(generatorForConnectorField, listener));
		listener.itemStateChanged(null);
	}
	
	/**
	 * The name and version boxes are enabled only for a differential script. Running once now
	 * leaves them disabled at start, because differential starts unselected.
	 */
	private void enableSchemaNameVersionFieldsWhenDifferentialScript()
	{
		class SchemaNameVersionDisabler implements ItemListener, Disposable
		{
			public void itemStateChanged(ItemEvent e)
			{
				boolean enable = differentialScriptField.isSelected();
				schemaNameField.setEnabled(enable);
				schemaVersionField.setEnabled(enable);
			}

			public void dispose() 
			{
				differentialScriptField.removeItemListener(this);	
			}
		}

		SchemaNameVersionDisabler updater = new SchemaNameVersionDisabler();
		this.differentialScriptField.addItemListener(updater);
		this.addDisposal(updater);
		updater.itemStateChanged(null);
	}
}
