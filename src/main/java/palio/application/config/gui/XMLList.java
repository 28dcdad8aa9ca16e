/*
 * Presents the children of one configuration element, picked by a given name, as entries of a
 * JList. setContentRoot builds a ConfigurationElementChildrenModel over the root and feeds it into
 * a SetBasedListModel with the supplied comparator, or Comparators.default_ascending when none is
 * given. That model is wrapped with the shared change support into the list's Swing model. Changes
 * deeper in the tree are folded up to the root's direct child holding them. Roots can be replaced
 * or cleared; each time the previous root's listeners are detached and its list is disposed.
 */
package palio.application.config.gui;

import java.util.Comparator;

import javax.swing.JList;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.omea.gui.Comparators;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

public class XMLList implements XMLControl,ConfigurationListener 
{
	private final JList control;
	private final ObjectChangesSupport<Configuration.Element> changes = new ObjectChangesSupport<Configuration.Element>(Spaces.javaClass(Configuration.Element.class));
	private Configuration.Element contentRoot = null;
	private ConfigurationElementChildrenModel children = null;
	private SetBasedListModel<Configuration.Element> list = null;
	
	public XMLList(JList control)
	{
		this.control = control;
	}
	/**
	 * Climbs parent links until the parent is contentRoot and fires a change for that child; with
	 * root > x > y, a change to y fires for x. A null parent means the element lies outside the
	 * root, so nothing is reported.
	 */
	public void contentChanged(Configuration.Element element) 
	{
		for(;;)
		{
			Configuration.Element parent = (Configuration.Element) element.getParent();
			if (parent==null)
				return;
			if (parent==contentRoot)
			{
				changes.objectChanged(element);
				return;
			}
			element = parent;				
		}

	}
	public void childAdded(Configuration.Element parent,Configuration.Element element) 
	{
	}
	public void childRemoved(Configuration.Element parent,Configuration.Element element) 
	{
	}
	/**
	 * Throws unconditionally; content comes only from setContentRoot.
	 */
	public void setElement(Configuration.Element element) 
	{
		throw new RuntimeException("This control cannot be hooked to any element - it's just a view");
	}
	public void setContentRoot(Configuration.Element element,String name) 
	{
		setContentRoot(element,name,Comparators.default_ascending);
	}
	public void setContentRoot(Configuration.Element element,String name, Comparator ocomparator) 
	{
		// Detaching the old root first keeps its events from reaching this control or the replaced
		// children model after the swap.
		if (this.contentRoot!=null)
		{
			this.contentRoot.removeConfigurationListener(this);
			this.contentRoot.removeConfigurationListener(this.children);
			list.dispose();
		}
		this.contentRoot = element;
		// With no root the list stays disabled and getModel returns null.
		control.setEnabled(element!=null);
		if (element != null)
		{
			children = new ConfigurationElementChildrenModel(element,name);
			this.contentRoot.addConfigurationListener(this);
			this.list = new SetBasedListModel<Configuration.Element>(children,new ThisFunction<Configuration.Element>(Spaces.javaClass(Configuration.Element.class)),ocomparator);
			this.control.setModel(SwingModels.createList(this.list,changes));
			this.control.setEnabled(true);
		}
		else
		{
			this.children = null;
			this.list = null;
		}
	}
	public ObjectListModel<Configuration.Element> getModel() 
	{
		return list;
	}
	/**
	 * Editability is reported and set as the JList's enabled state.
	 */
	public boolean isEditable() 
	{
		return control.isEnabled();
	}
	public void setEditable(boolean editable) 
	{
		control.setEnabled(editable);
	}
	public JList getPane() 
	{
		return control;
	}
	public void dispose() 
	{
		contentRoot.removeConfigurationListener(this);
		contentRoot.removeConfigurationListener(this.children);		
		list.dispose();
	}
}
