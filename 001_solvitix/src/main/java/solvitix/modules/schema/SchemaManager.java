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

/**
 * <code>SchemaManager</code> is main class for SolviTix module related
 * to schema edit.
 */

public class SchemaManager extends Module {
  private final DefaultSchemaProject project = new DefaultSchemaProject(this);

  /**
   * Returns shared schema manager's data model.
   * @return shared schema manager's data model.
   */

  public DefaultSchemaProject getProject() {
    return project;
  }

  private final SchemaMainPane mainPane;
  private final Selector elementSelector, schemaSelector;

  /**
   * Creates a SchemaManager for specified session.
   * @param session SCHEMA module will be part of this session.
   * @exception LibraryAccessException if resources can't be provided.
   */

  public SchemaManager(Session session) throws LibraryAccessException {
    super(session, "SCHEMA_MANAGER", Language.getText("schema.module-title"));

    // Both libraries are opened before the main pane is built, so the toolbar it creates later
    // finds them; the toolbar lists libraries in whatever order the project returns them.
    project.openLibrary("erd", ERDLibrary.getInstance());
    project.openLibrary("basic", BasicLibrary.getInstance());
    mainPane = new SchemaMainPane(project);

    // The module keeps the pane's own selectors, so selections made here show up in the visible
    // lists.
    elementSelector = mainPane.elementNavigator;
    schemaSelector = mainPane.schemaSelector;
  }

  /**
   * Selects given schema element.
   * @param element element to be selected.
   */

  public void selectElement(Element element) {
    elementSelector.setSelectedItem(element);
  }

  /**
   * Returns opened and selected schema.
   * @return opened and selected schema.
   */

  public Schema getSelectedSchema() {
    // Fails with a NullPointerException when no schema holder is selected, since the cast result
    // is dereferenced directly.
    return ((SchemaHolder) schemaSelector.getSelectedItem()).getSchema();
  }

  public Container createContentPane() {
    return mainPane;
  }

  protected Component createToolBar() {
    return mainPane.createToolbar();
  }

  protected Component[] createMenuBar() {
    return mainPane.createMenuBar();
  }

  /**
   * Intentionally empty; focus stays wherever the pane's components place it.
   */
  public void requestFocus() {
  }

}
