/*
 * Shows, for the schema currently being edited, a sorted list of its elements that have a "name"
 * property, titled by that property and drawn with each element's icon. For each schema it is
 * asked to edit, it lazily builds an element set model and a list selector, caches both per
 * schema, and registers itself on the schema and on every element's properties so that elements or
 * their "name" property appearing and disappearing keep the model in step. startEditing switches
 * the wrapped selector to the cached one and stopEditing clears it; closing a schema drops its
 * listeners, cache entries and model contents.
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

public class ElementNavigator
  extends SwitchableSelector implements Editor,ProjectListener,SchemaListener,PropertiesListener
{	
	/********************************************************************/
	
	private final Map<Schema,Selector> selectors=new HashMap<Schema,Selector>();
	/**
	 * Entries in this map and in selectors are added together in startEditing, at the same time as
	 * the schema listener, and removed together in schemaClosed.
	 */
	private final Map<Schema,StaticSetModel<Element>> models=new HashMap<Schema,StaticSetModel<Element>>();
	
	/********************************************************************/
	
	private SchemaHolder currentSchemaHolder = null;
	
	/**
	 * Shared by every list: it reads the "name" property as the displayed title and the sort key
	 * used in create; a SchemaException becomes a NO_ACCESS ResultUnavailableException.
	 */
	private static final DynamicFunction<Element,String> title=new DynamicFunction<Element,String>()
	{
		public ObjectSpace getParameterSpace() 
		{
			return Spaces.javaClass(Element.class);
		}
		
		public String getResult(Element object) throws ResultUnavailableException
		{
			try {return (String)object.getProperties().getValue("name");}      
			catch(SchemaException e) {throw new ResultUnavailableException(ResultUnavailableException.Variant.NO_ACCESS,e);}
		}
	};
	
	/**
	 * One static presentation serves every list built in create; its title and icon functions are
	 * attached once in the static block.
	 */
	private static final MatrixPresentation<Element> presentation = new MatrixPresentation<Element>(Spaces.javaClass (Element.class));
	
	/********************************************************************/

	static
	{
		presentation.setTitle (title);
		presentation.setIcon (new DynamicFunction<Element,Icon>() 
		{
			public ObjectSpace getParameterSpace() 
			{
				return Spaces.javaClass (Element.class);
			}
			public Icon getResult (Element object) throws ResultUnavailableException 
			{
				return object.getIcon ();
			}
		});
	}
	
	/********************************************************************/
	
	public ElementNavigator( DefaultSchemaProject project)
	{
		// Registers for project events so that schema opening and closing reach this navigator.
		project.addProjectListener (this);
	}
	
	/********************************************************************/
	
	public void elementAdded(Schema schema,Element element)
	{
		Properties properties=element.getProperties();
		// Every element gets a properties listener, even one without "name", so that gaining the
		// property later adds it through propertyAdded.
		properties.addPropertiesListener (this);
		
		StaticSetModel<Element> model=models.get (schema);
		if (properties.containsProperty ("name")) model.addObject (element);
	}
	
	public void elementRemoved(Schema schema, Element element)
	{
		Properties properties=element.getProperties();
		properties.removePropertiesListener (this);
		
		StaticSetModel<Element> model=models.get (schema);
		// Called whether or not the element was in the model, since elements without "name" were
		// never added.
		model.removeObject (element);
	}
	
	/********************************************************************/
	
	public void focusChanged (Schema schema)
	{
		// The list selection follows the schema's active element whenever its focus moves.
		setSelectedItem (schema.getActiveElement());
	}
	
	public void selectionChanged (Schema schema, Element element) {}
	public void interactionModeChanged (Schema schema, InteractionMode before,InteractionMode now){}
	
	/********************************************************************/
	
	public void propertyChanged (PropertiesEvent e)
	{
		if (e.getProperty().equals ("name"))
		{
			Element element=(Element)e.getSource();
			// Membership is unchanged because the property still exists; only the shared title
			// function is told that this element's name changed.
			title.objectChanged (element);
		}
		
	}
	
	public void propertyAdded(PropertiesEvent e)
	{
		if (e.getProperty().equals ("name"))
		{
			Element element=(Element)e.getSource();
			// Gaining the "name" property puts the element into its schema's list.
			models.get(element.getSchema()).addObject (element);
		}
	}
	
	public void propertyRemoved (PropertiesEvent e)
	{
		if (e.getProperty().equals ("name"))
		{
			Element element=(Element)e.getSource();
			// Losing the "name" property takes the element out of its schema's list.
			models.get(element.getSchema()).removeObject (element);
		}
	}
	
	public void propertiesChanged (PropertiesEvent e)
	{
		Element element=(Element)e.getSource();
		
		// A bulk change may have touched any name, so every title is marked changed, and
		// membership is re-derived from whether "name" is present now.
		title.allObjectsChanged();
		if (element.getProperties().containsProperty("name")) 
		{
			models.get(element.getSchema()).addObject(element);
		}
		else 
		{
			models.get(element.getSchema()).removeObject(element);
		}
	}
	
	/********************************************************************/
	
	public void schemaOpened(Schema schema)
	{
		// Only the schema of the held holder matters; with nothing being edited, an opened schema
		// is ignored.
		if (currentSchemaHolder == null)
			return;
		
		if (schema == currentSchemaHolder.getSchema())
		{
			// Re-running startEditing builds or reuses the list now that the held holder's schema
			// is open.
			startEditing(currentSchemaHolder);
		}
	}
	
	public void schemaClosed (Schema schema)
	{
		// Undoes every registration made in startEditing for this schema, so no callback reaches a
		// model that is no longer stored.
		schema.removeSchemaListener(this);
		for (Element element : schema.getElements())
			element.getProperties().removePropertiesListener(this);
		
		selectors.remove(schema);
		StaticSetModel<Element> elements = models.remove(schema);
		// The model is emptied as well as dropped, so any list still displaying it shows nothing.
		if (elements!=null)
			elements.setEmptyContent();
	}

	public void schemaStored(Schema schema)
	{
		
	}

	/********************************************************************/
	
	public void startEditing(Object item)
	{
		// Items that are not SchemaHolders are ignored and leave the current holder and list as
		// they were.
		if (!(item instanceof SchemaHolder))
			return;

		currentSchemaHolder = (SchemaHolder)item;
		
		Schema schema = currentSchemaHolder.getSchema();
		if(schema != null)
		{
			Selector selector = selectors.get(schema);
			// First edit of this schema: the model gets only elements that have "name", but all
			// elements are listened to.
			if(selector == null)
			{
				StaticSetModel<Element> elements = new StaticSetModel<Element>(Spaces.javaClass(Element.class));
				for(Element element : schema.getElements())
				{
					Properties properties = element.getProperties();
					properties.addPropertiesListener(this);
		
					if(properties.containsProperty("name"))
						elements.addObject(element);
				}

				selector = create(elements);
				selectors.put(schema, selector);
				models.put(schema, elements);
				// The schema listener is added only after the model is stored, so elementAdded and
				// elementRemoved find a model for this schema.
				schema.addSchemaListener(this);
			}
			setWrappedSelector(selector);
		}
		else
			setWrappedSelector(null);
	}
	
	public void stopEditing()
	{
		currentSchemaHolder = null;
		
		// Cached selectors, models and listeners stay in place; they are released only in
		// schemaClosed.
		setWrappedSelector(null);
	}
	
	public void cancelEditing() throws VetoException
	{
		stopEditing();
	}
	
	/********************************************************************/

	private static Selector create (ObjectSetModel<Element> elements)
	{
		// Elements are ordered ascending by the title function, that is by their "name" value.
		SetBasedListModel<Element> list=new SetBasedListModel<Element>(elements,
			title,Comparators.default_ascending);
		
		JList jList=new JList(SwingModels.createList(list,presentation));
		jList.setCellRenderer (SwingModels.createListRenderer (presentation));
		
		return new ListSelector (jList,new JScrollPane(jList),list,null);
	}
	
	/********************************************************************/
	
	public javax.swing.JComponent getPane()
	{
		return super.getPane();
	}

	/********************************************************************/
}
