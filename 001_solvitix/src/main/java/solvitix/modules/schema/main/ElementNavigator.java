/*
 * Shows the named elements of the schema chosen in the project as a sorted, searchable list, and
 * follows the schema's active element with its selection. startEditing builds two things the first
 * time it sees a schema: a StaticSetModel of the elements that have a "name" property, and a
 * ListSelector over that model. It caches both per schema and wraps that selector, so later
 * switches back to the schema reuse the cache. Schema and properties callbacks keep each cached
 * model's membership and titles current as elements and their "name" properties come and go.
 * schemaClosed drops the cache entries and detaches the listeners.
 */
package solvitix.modules.schema.main;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.ProjectListener;
import solvitix.modules.schema.project.SchemaHolder;

import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SwitchableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.schema.event.SchemaListener;
import torn.schema.util.InteractionMode;
import torn.util.VetoException;

/**
 * This selector shows schema elements as items and selects the current one.
 */

public class ElementNavigator extends SwitchableSelector implements Editor, ProjectListener, SchemaListener,
    PropertiesListener {

  // first-level cache

  private final Map<Schema, Selector> selectors = new HashMap<Schema, Selector>();
  /**
   * Filled and emptied together with selectors. The listener callbacks below look up a model with
   * models.get, so a schema may only have this navigator as a listener while it has an entry here.
   */
  private final Map<Schema, StaticSetModel<Element>> models = new HashMap<Schema, StaticSetModel<Element>>();
  /**
   * The holder last passed to startEditing; schemaOpened uses it to build the list once that
   * holder's schema has finished opening.
   */
  private SchemaHolder currentSchemaHolder = null;

  // view

  private final static DynamicFunction<Element, String> title = new DynamicFunction<Element, String>() {
    @Override
    public ObjectSpace getParameterSpace() {
      return Spaces.javaClass(Element.class);
    }

    @Override
    public String getResult(Element object) throws ResultUnavailableException {
      // The "name" value is both the list text and the sort key. A SchemaException becomes a
      // NO_ACCESS ResultUnavailableException rather than escaping to the list.
      try {
        return (String) object.getProperties().getValue("name");
      } catch (SchemaException e) {
        throw new ResultUnavailableException(ResultUnavailableException.Variant.NO_ACCESS, e);
      }
    }
  };

  /**
   * Static and shared by every navigator: the title above gives the text and each element's own
   * getIcon gives the icon.
   */
  private final static MatrixPresentation<Element> presentation;

  static {
    presentation = new MatrixPresentation<Element>(Spaces.javaClass(Element.class));
    presentation.setTitle(title);
    presentation.setIcon(new DynamicFunction<Element, Icon>() {
      @Override
      public ObjectSpace getParameterSpace() {
        return Spaces.javaClass(Element.class);
      }

      @Override
      public Icon getResult(Element object) throws ResultUnavailableException {
        return object.getIcon();
      }
    });
  }

  public ElementNavigator(DefaultSchemaProject project) {
    project.addProjectListener(this);
  }

  @Override
  public void elementAdded(Schema schema, Element element) {
    // Every new element gets the listener, even one without a name, so propertyAdded can put it in
    // the list once it gains one.
    Properties properties = element.getProperties();
    properties.addPropertiesListener(this);
    StaticSetModel<Element> model = models.get(schema);
    if (properties.containsProperty("name"))
      model.addObject(element);
  }

  @Override
  public void elementRemoved(Schema schema, Element element) {
    // Detaching the listener stops later property events of a removed element from touching the
    // model.
    Properties properties = element.getProperties();
    properties.removePropertiesListener(this);
    StaticSetModel<Element> model = models.get(schema);
    model.removeObject(element);
  }

  @Override
  public void focusChanged(Schema schema) {
    // Makes the list selection follow the element the schema reports as active.
    setSelectedItem(schema.getActiveElement());
  }

  @Override
  public void selectionChanged(Schema schema, Element element) {
    // not yet implemented
  }
  
  @Override
  public void interactionModeChanged(Schema schema, InteractionMode before, InteractionMode now){
  }


  @Override
  public void propertyChanged(PropertiesEvent e) {
    // A rename changes only the displayed title and sort key of that one element; list membership
    // stays as it is.
    if (e.getProperty().equals("name")) {
      Element element = (Element) e.getSource();
      title.objectChanged(element);
    }
  }

  @Override
  public void propertyAdded(PropertiesEvent e) {
    // An element that gains a "name" joins the list; losing it (below) takes it out.
    if (e.getProperty().equals("name")) {
      Element element = (Element) e.getSource();
      models.get(element.getSchema()).addObject(element);
    }
  }

  @Override
  public void propertyRemoved(PropertiesEvent e) {
    if (e.getProperty().equals("name")) {
      Element element = (Element) e.getSource();
      models.get(element.getSchema()).removeObject(element);
    }
  }

  @Override
  public void propertiesChanged(PropertiesEvent e) {
    // A bulk change may affect any name, so every title is refreshed and membership is decided
    // again from the current property set.
    Element element = (Element) e.getSource();
    title.allObjectsChanged();
    if (element.getProperties().containsProperty("name"))
      models.get(element.getSchema()).addObject(element);
    else
      models.get(element.getSchema()).removeObject(element);
  }

  @Override
  public void schemaOpened(Schema schema) {
    // If startEditing ran while the holder's schema was still null, no list was built; this reruns
    // it once that schema opens.
    if (currentSchemaHolder != null && schema == currentSchemaHolder.getSchema())
      startEditing(currentSchemaHolder);
  }

  @Override
  public void schemaClosed(Schema schema) {
    // Undoes what startEditing registered: the schema listener and the properties listener on each
    // of its elements.
    schema.removeSchemaListener(this);
    for (Element element : schema.getElements())
      element.getProperties().removePropertiesListener(this);
    selectors.remove(schema);
    StaticSetModel<Element> elements = models.remove(schema);
    // A schema that was never shown here has no model, so the result can be null.
    if (elements != null)
      elements.setEmptyContent();
  }

  @Override
  public void schemaStored(Schema schema) {
    // nothing
  }

  // Editor implementation

  @Override
  public void startEditing(Object item) {
    // Items that are not schema holders are ignored and the current list stays wrapped.
    if (!(item instanceof SchemaHolder))
      return;
    currentSchemaHolder = (SchemaHolder) item;
    Schema schema = currentSchemaHolder.getSchema();
    // A null schema means the holder is not open yet; no list is shown until schemaOpened calls
    // back.
    if (schema != null) {
      Selector selector = selectors.get(schema);
      if (selector == null) {
        StaticSetModel<Element> elements = new StaticSetModel<Element>(Spaces.javaClass(Element.class));
        for (Element element : schema.getElements()) {
          Properties properties = element.getProperties();
          properties.addPropertiesListener(this);
          if (properties.containsProperty("name"))
            elements.addObject(element);
        }
        selector = create(elements);
        selectors.put(schema, selector);
        models.put(schema, elements);
        // Registered only after both caches hold the schema, so elementAdded and elementRemoved
        // always find a model.
        schema.addSchemaListener(this);
      }
      setWrappedSelector(selector);
    } else
      setWrappedSelector(null);
  }

  @Override
  public void stopEditing() {
    currentSchemaHolder = null;
    setWrappedSelector(null);
  }

  @Override
  public void cancelEditing() throws VetoException {
    stopEditing();
  }

  private static Selector create(ObjectSetModel<Element> elements) {
    // Keeps the elements sorted ascending by their title. The JList draws text and icon through
    // the shared presentation, and ListSelector ties the list, its scroll pane and the model
    // together.
    SetBasedListModel<Element> list = new SetBasedListModel<Element>(elements, title, Comparators.default_ascending);
    JList jList = new JList(SwingModels.createList(list, presentation));
    jList.setCellRenderer(SwingModels.createListRenderer(presentation));
    return new ListSelector(jList, new JScrollPane(jList), list, null);
  }

}
