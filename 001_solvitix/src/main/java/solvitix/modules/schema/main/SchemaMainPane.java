/*
 * Assembles the schema module's main panel. The schema selector sits at the top left, the element
 * navigator with a quick-search field sits below it, and the schema preview fills the right side.
 * Choosing a schema in the selector starts editing in both the navigator and the preview, and
 * element selection is kept in step between those two. The panel also supplies the export menu and
 * a toolbar of template buttons built from the project's libraries, plus helpers that attach
 * incremental search to any selector.
 */
package solvitix.modules.schema.main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solvitix.modules.schema.io.StorageHandler;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Swing;

import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.PopupPane;
import torn.omea.gui.selectors.Selector;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.search.IncrementalSearchPanel;

public final class SchemaMainPane extends JPanel {
  private final DefaultSchemaProject context;

  public final SchemaSelector schemaSelector;
  public final ElementNavigator elementNavigator;
  public final SchemaPreview schemaEditor;

  /**
   * Creates a SchemaMainPane that uses specified models.
   * @param context data model for this view.
   */

  public SchemaMainPane(DefaultSchemaProject context) {
    super(new BorderLayout());
    this.context = context;
    // All three views share the same project, so each receives the project events for opened,
    // closed and stored schemas.
    schemaSelector = SchemaSelector.create(context);
    elementNavigator = new ElementNavigator(context);
    // The close icon calls close(SchemaHolder) on the schema selector by reflection, so that method
    // must exist with that signature.
    schemaEditor = new SchemaPreview(context,
            new MethodInvocation(schemaSelector, "close", new Class[]{SchemaHolder.class}));

    // layout for navigation pathway

    JPanel elementNavigatorPane = new JPanel(new BorderLayout());
    elementNavigatorPane.add(elementNavigator.getPane(), BorderLayout.CENTER);
    elementNavigatorPane.add(quickSearchPanel(elementNavigator), BorderLayout.NORTH);

    // The left column is split vertically, with the schema list initially 100 px tall. The outer
    // split below starts with that column 200 px wide and the preview filling the rest.
    JSplitPane divider = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, schemaSelector.getPane(),
                                        elementNavigatorPane);
    divider.setOneTouchExpandable(true);
    divider.setDividerLocation(100);
    divider.setBorder(null);
    divider = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, divider, schemaEditor.getPane());
    divider.setOneTouchExpandable(true);
    divider.setDividerLocation(200);
    divider.setBorder(null);

    add(divider, BorderLayout.CENTER);

    // setup interaction of individual selectors and editors

    Editors.connectSelectorToEditor(elementNavigator, schemaSelector);
    Editors.connectSelectorToEditor(schemaEditor, schemaSelector);
    Editors.synchronizeSelector(elementNavigator, schemaEditor);
  }

  public Component[] createMenuBar() {
    JMenu export = new JMenu(Language.getText("schema.export"));
    // The listeners name the handler methods below by string, so genericDatabaseXML and
    // exportToGIF must keep these names.
    export.add(new JMenuItem(Language.getText("schema.export.xml"))).addActionListener(new GenericActionListener(this, "genericDatabaseXML"));
    export.add(new JMenuItem(Language.getText("schema.export.gif"))).addActionListener(new GenericActionListener(this, "exportToGIF"));
    return new Component[] {export};
  }

  public void genericDatabaseXML() {
    StorageHandler.executeStorageTask(context,
          StorageHandler.StorageType.XML,
          Language.getText("schema.export.xml.process"),
          "xml",
          Language.getText("schema.export.xml.result")
    );
  }

  public void exportToGIF() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Unlike the XML export, the GIF export is queued with invokeLater, so it starts only
        // after the current menu event has been handled.
        StorageHandler.executeStorageTask(context,
            StorageHandler.StorageType.GIF,
            Language.getText("schema.export.gif.process"),
            "gif",
            Language.getText("schema.export.gif.result")
        );
      }
    });
  }

  public Component createToolbar() {
    // Holds template actions and "-" separators. Example: two libraries with 2 and 3 templates
    // give [a1, a2, "-", b1, b2, b3].
    List<Object> toolbar = new ArrayList<Object>();
    for (SymbolLibrary library : context.getLibraries()) {
      // A separator only goes in after at least one entry and never right after another one, so an
      // empty library adds no double separator.
      if (!toolbar.isEmpty() && !"-".equals(toolbar.get(toolbar.size() - 1)))
        toolbar.add("-");
      for (final Template template : library.getTemplates())
        toolbar.add(new ExtendedAction(template.getName(), new Property("SmallIcon", template.getIcon())) {
          public void actionPerformed(ActionEvent e) {
            // A click only marks the template as the project's active one; what the project does
            // with it is left to the project.
            context.setActiveTemplate(template);
          }
        });
    }
    // Returns null when no library offers any template.
    return toolbar.isEmpty() ? null : Swing.toolBar(true, toolbar.toArray());
  }

  /**
   * Ctrl+F anywhere in the focused window clicks this button. The popup and its search panel are
   * built on the first click and reused after that, each time opened at the button's screen
   * position.
   */
  public static JButton quickSearchButton(final Selector selector) {
    final JButton button = new JButton(ResourceManager.getIcon("small/binocular.gif"));
    button.setToolTipText(Language.getText("schema.ui.quick-search"));
    ActionListener click = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // doClick runs the button's action listeners, so the keystroke and a mouse click take the
        // same path.
        button.doClick();
      }
    };
    button.registerKeyboardAction(click, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK, false),
                                  JComponent.WHEN_IN_FOCUSED_WINDOW);
    button.addActionListener(new ActionListener() {
      IncrementalSearchPanel searchPane = null;
      PopupPane popup = null;

      public void actionPerformed(ActionEvent e) {
        if (popup == null) {
          searchPane = new IncrementalSearchPanel(SearchUtils.create(selector, false));
          popup = new PopupPane(button, searchPane);
          popup.setFocusOnShow(false);
          searchPane.setPreferredSize(new Dimension(80, 24));
        }

        Point where = button.getLocationOnScreen();
        popup.show(where);
        // Focus is requested on a later event, after the popup has been shown, because the popup
        // is set not to take focus itself.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            searchPane.requestFocus();
          }
        });
      }
    });
    return button;
  }

  public static JComponent quickSearchPanel(Selector selector) {
    // The always-visible variant used above the element navigator; each call builds a new search
    // panel bound to the given selector.
    JComponent searchPane = new IncrementalSearchPanel(SearchUtils.create(selector, false));
    searchPane.setPreferredSize(new Dimension(80, 24));
    return searchPane;
  }

}
