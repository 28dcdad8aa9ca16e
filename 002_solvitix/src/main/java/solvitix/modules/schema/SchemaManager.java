/*
 * Module that owns a schema project, opens the "erd" and "basic" libraries in it, and builds one
 * main pane that is reused as content, toolbar source and menu source. Element and schema
 * selection go through selectors taken from that pane, so selectElement and getSelectedSchema act
 * on its state.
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

public class SchemaManager extends Module {

	
	private final DefaultSchemaProject project;


	public DefaultSchemaProject getProject() {
		return project;
	}


	private final SchemaMainPane mainPane;
	private final Selector elementSelector;
	private final Selector schemaSelector;


	public SchemaManager(Session session) throws LibraryAccessException {
		super(session, "SCHEMA_MANAGER", Language.getText("schema.module-title"));

		this.project = new DefaultSchemaProject(this);
		// A LibraryAccessException from either library stops construction before the main pane
		// exists.
		this.project.openLibrary("erd", ERDLibrary.getInstance());
		this.project.openLibrary("basic", BasicLibrary.getInstance());
		mainPane = new SchemaMainPane(project);
		this.elementSelector = mainPane.elementNavigator;
		this.schemaSelector = mainPane.schemaSelector;
	}


	public void selectElement(Element element) {
		elementSelector.setSelectedItem(element);
	}


	public Schema getSelectedSchema() {
		// The selector holds SchemaHolder wrappers; with no selection the method returns null.
		SchemaHolder wrapper = (SchemaHolder) schemaSelector.getSelectedItem();
		return wrapper != null ? wrapper.getSchema() : null;
	}


	/**
	 * The same pane instance is returned on every call.
	 */
	public Container createContentPane() {
		return mainPane;
	}


	protected Component createToolBar() {
		return mainPane.createToolbar();
	}


	protected Component[] createMenuBar() {
		return mainPane.createMenuBar();
	}


	public void requestFocus() {
	}
}
