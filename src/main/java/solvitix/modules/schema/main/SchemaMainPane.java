/*
 * Builds the schema module's main panel: a schema list above an element navigator with an
 * incremental search box on the left, and a schema preview on the right, in two nested split
 * panes. The constructor connects the three so that the navigator and the preview edit whatever
 * schema the selector chooses, and the navigator and preview keep their selections in step. The
 * other methods supply an export menu, a layout menu and a toolbar of template buttons, and run
 * exports and layouts on the schema the project reports as selected.
 */
package solvitix.modules.schema.main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import solvitix.modules.schema.SchemaAutoLayout;
import solvitix.modules.schema.io.StorageHandler;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Swing;

import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.omea.gui.selectors.Selector;
import torn.schema.Schema;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.search.IncrementalSearchPanel;

/** Main pane for the schema module.
 */
public final class SchemaMainPane
  extends JPanel
{
  /********************************************************************/

  private final DefaultSchemaProject context;

  /**
   * Public so that code holding this pane can reach its three parts directly.
   */
  public final SchemaSelector schemaSelector;
  public final ElementNavigator elementNavigator;
  public final SchemaPreview schemaEditor;

  /********************************************************************/

  public SchemaMainPane(DefaultSchemaProject context)
  {
    super(new BorderLayout());

    this.context=context;

    schemaSelector=SchemaSelector.create (context);
    elementNavigator=new ElementNavigator (context);
    // The preview receives a reflective call to schemaSelector.close(SchemaHolder) to close
    // schemas through the selector; the method name and parameter type must keep matching that
    // method.
    schemaEditor=new SchemaPreview (context,
      new MethodInvocation(schemaSelector,"close",new Class[]{SchemaHolder.class}));

    JPanel elementNavigatorPane = new JPanel(new BorderLayout());
    elementNavigatorPane.add(elementNavigator.getPane(),BorderLayout.CENTER);
    elementNavigatorPane.add(SchemaMainPane.quickSearchPanel(elementNavigator),BorderLayout.NORTH);

    //This is a split pane containing the schema list and the element navigator.
    JSplitPane divider;

    //Create an explicit layout
    divider=new JSplitPane(JSplitPane.VERTICAL_SPLIT,true,
      schemaSelector.getPane(),elementNavigatorPane);

    // Sets options.
    divider.setOneTouchExpandable(true);
    // The schema list gets the top 100 pixels of the left column.
    divider.setDividerLocation(100);
    divider.setBorder(null);

    //Split pane containing the panes above and the schema view.
    divider=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true,
      divider,schemaEditor.getPane());

    // Set options.
    divider.setOneTouchExpandable(true);
    // The left column starts 200 pixels wide; the preview takes the rest.
    divider.setDividerLocation(200);
    divider.setBorder(null);

    // Add the split pane to this panel.
    add(divider,BorderLayout.CENTER);

    /* Bind the selectors and editors together. */
    Editors.connectSelectorToEditor (elementNavigator,schemaSelector);
    Editors.connectSelectorToEditor (schemaEditor,schemaSelector);
    Editors.synchronizeSelector (elementNavigator,schemaEditor);
  }

  /********************************************************************/

  public Component[] createMenuBar()
  {
    JMenu export;
    export=new JMenu(Language.getText("schema.export"));
    // GenericActionListener calls the named method of this pane by name, so renaming
    // genericDatabaseXML, exportToGIF or physicalSystem breaks these menu items without a compile
    // error.
    export.add(new JMenuItem(Language.getText("schema.export.xml")))
      .addActionListener(new GenericActionListener(this,"genericDatabaseXML"));
    export.add(new JMenuItem(Language.getText("schema.export.gif")))
      .addActionListener(new GenericActionListener(this,"exportToGIF"));

    JMenu tools;
    tools = new JMenu("Schema layout");
    tools.add(new JMenuItem("Force-based physical simulation")).
      addActionListener(new GenericActionListener(this,"physicalSystem"));

    return new Component[]{export,tools};
  }

  public void physicalSystem(){
    Schema schema = context.getSelectedSchema();
    // With no selected schema the command does nothing.
    if(schema==null) return;
    SchemaAutoLayout.physicalSystemlayout(schema);
  }

  public void autolayout(){
    Schema schema = context.getSelectedSchema();
    // Same guard as physicalSystem: nothing happens without a selected schema.
    if(schema==null) return;
    SchemaAutoLayout.layout(schema);
  }

  public void genericDatabaseXML()
  {
    StorageHandler.executeStorageTask(context,StorageHandler.StorageType.XML,
      Language.getText("schema.export.xml.process"),"xml",Language.getText("schema.export.xml.result"));
  }

  public void exportToGIF()
  {
    // The GIF export is deferred to a later Swing event, while the XML export above starts at
    // once.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        StorageHandler.executeStorageTask(context,StorageHandler.StorageType.GIF,
          Language.getText("schema.export.gif.process"),"gif",Language.getText("schema.export.gif.result"));
      }
    });
  }


  /********************************************************************/


  public Component createToolbar()
  {
    // Holds Action objects and the string "-" as separator marker, passed as they are to
    // Swing.toolBar.
    List<Object> toolbar=new ArrayList<Object>();

    for (SymbolLibrary library : context.getLibraries())
    {
      // On each library begin add separator if needed:
      if (!toolbar.isEmpty())
      {
        // A separator goes in only between libraries and never twice in a row; for libraries A
        // with two templates, B with none and C with one, the list becomes a1, a2, "-", c1.
        if (!"-".equals(toolbar.get(toolbar.size()-1))) toolbar.add("-");
      }
      // And add all templates from library:
      for (final Template template : library.getTemplates())
      {
        final Action action=new ExtendedAction(template.getName(),
          new Property("SmallIcon",template.getIcon()))
        {
          public void actionPerformed(ActionEvent e)
          {
            // Clicking a template button makes that template the project's active one.
            context.setActiveTemplate(template);
          }
        };
        toolbar.add(action);
      }
    }

    // With no templates at all, null is returned instead of an empty toolbar, so callers must
    // handle null.
    return toolbar.isEmpty() ? null : Swing.toolBar(true,toolbar.toArray());
  }
  
  public static JComponent quickSearchPanel(Selector selector)
  {
    // The search box drives incremental search over the given selector's items.
    JComponent searchPane = new IncrementalSearchPanel(SearchUtils.create(selector,false));
    // The preferred size is fixed at 80 by 24 pixels, so the box stays a thin strip above the
    // list.
    searchPane.setPreferredSize(new Dimension(80,24));
    return searchPane;
  }

  /********************************************************************/
}
