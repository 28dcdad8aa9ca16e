/*
 * Shows the children of a configuration element, picked by the given name, as entries of a
 * non-editable combo box. setContentRoot wraps the root in a ConfigurationElementChildrenModel,
 * passes it through a SetBasedListModel with the given comparator and installs the result, with
 * the shared change support, as the combo box model. A change anywhere below the root is reported
 * as a change of the root's direct child that holds it. The root can be swapped or cleared
 * repeatedly; each swap detaches the previous root's listeners and disposes its list.
 */
package palio.application.config.gui;

import java.util.Comparator;

import javax.swing.JComboBox;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.gui.DataModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

public class XMLComboBox implements XMLControl,ConfigurationListener 
{
	private final JComboBox control;
	private final ObjectChangesSupport<Configuration.Element> changes = new ObjectChangesSupport<Configuration.Element>(Spaces.javaClass(Configuration.Element.class));
	private Configuration.Element contentRoot = null;
	private ConfigurationElementChildrenModel children = null;
	private SetBasedListModel<Configuration.Element> list = null;
	
	public XMLComboBox(JComboBox control)
	{
		this.control = control;
		control.setEditable(false);
	}
	/**
	 * Walks up parent links until the parent is contentRoot, then reports that child; a change in
	 * root/a/b/c climbs c to b to a and fires for a. An element not under the root reaches a null
	 * parent and is ignored.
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
	 * Always throws; this control only displays children chosen through setContentRoot.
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
		// The old root is unhooked first so its events no longer reach this control or the
		// replaced children model.
		if (this.contentRoot!=null)
		{
			this.contentRoot.removeConfigurationListener(this);
			this.contentRoot.removeConfigurationListener(children);
			list.dispose();
		}
		this.contentRoot = element;
		// With no root the combo box stays disabled, and getModel then returns null.
		control.setEnabled(element!=null);
		if (element != null)
		{
			children = new ConfigurationElementChildrenModel(element,name);
			this.contentRoot.addConfigurationListener(this);
			this.list = new SetBasedListModel<Configuration.Element>(children,new ThisFunction<Configuration.Element>(Spaces.javaClass(Configuration.Element.class)),ocomparator);
			// The shared change support goes in with the list so that changes found by
			// contentChanged reach the Swing model.
			this.control.setModel(DataModels.createComboBoxModel(SwingModels.createList(this.list,changes)));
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
	 * Editability is mapped onto the enabled state, since the combo box text itself is never
	 * editable.
	 */
	public boolean isEditable() 
	{
		return control.isEnabled();
	}
	public void setEditable(boolean editable) 
	{
		control.setEnabled(editable);
	}
	public JComboBox getPane() 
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
