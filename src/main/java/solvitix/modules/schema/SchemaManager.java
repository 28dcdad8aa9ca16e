/*
 * Schema editing module that owns one schema project, opens the ERD and basic element libraries
 * into it, and builds the main pane. That pane supplies the module's content, toolbar and menu
 * bar. Element and schema selection go through selectors taken from the pane.
 */
package solvitix.modules.schema;

import java.awt.Component;
import java.awt.Container;

import solvitix.main.Module;
import solvitix.modules.schema.lib.basic.BasicLibrary;
import solvitix.modules.schema.lib.erd.ERDLibrary;
import solvitix.modules.schema.main.SchemaMainPane;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.gui.selectors.Selector;
import torn.schema.Element;
import torn.schema.LibraryAccessException;
import torn.schema.Schema;

public class SchemaManager extends Module
{
	/**
	 * Created during field initialisation with this module as its owner, before the constructor
	 * body runs.
	 */
	private final DefaultSchemaProject project = new DefaultSchemaProject(this);
	private final SchemaMainPane mainPane;
	private final Selector elementSelector;
	private final Selector schemaSelector;

	public DefaultSchemaProject getProject()
	{
		return project;
	}

	public SchemaManager(Session session) throws LibraryAccessException
	{
		super(session, "SCHEMA_MANAGER", Language.getText("schema.module-title"));
		
		// open libraries
		project.openLibrary("erd", ERDLibrary.getInstance());
		// Both libraries are opened before the main pane is created from the project.
		project.openLibrary("basic", BasicLibrary.getInstance());
		
		// create main screen
		mainPane = new SchemaMainPane(project);
		elementSelector = mainPane.elementNavigator;
		schemaSelector = mainPane.schemaSelector;
	}

	public void selectElement(Element element)
	{
		elementSelector.setSelectedItem(element);
	}

	public Schema getSelectedSchema()
	{
		SchemaHolder holder = (SchemaHolder) schemaSelector.getSelectedItem();
		// Null when no schema is selected.
		return holder != null ? holder.getSchema() : null;
	}

	public Container createContentPane()
	{ 
		return mainPane; 
	}

	protected Component createToolBar()
	{
		return mainPane.createToolbar(); 
	}

	protected Component[] createMenuBar()
	{ 
		return mainPane.createMenuBar(); 
	}

	public void requestFocusInWindow()
	{}
}
