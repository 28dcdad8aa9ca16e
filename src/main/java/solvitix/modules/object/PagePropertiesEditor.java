/*
 * Edits a page's properties in a flow-laid-out form whose fields come from the environment's pages
 * type, connected to a shared edit context through an inner Bridge. It follows the same sequence
 * as the object properties editor. startEditing asks the context to load the item and falls back
 * to clearing it on a StorageException. stopEditing clears the item, and dispose unregisters the
 * bridge.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.util.Date;

import javax.swing.JScrollPane;

import solvitix.project.Session;
import solvitix.util.Data;

import palio.application.gui.SharedBorders;

import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.plug.DataSource;
import torn.util.Disposable;

public class PagePropertiesEditor implements Editor, Disposable
{
	public PagePropertiesEditor(Session context, EditContext editContext, boolean readOnly)
	{
		this.editContext = editContext;
		
		StandardForm form = new StandardForm(new FlowFormLayout());
		form.setProperty(StandardForm.BORDER, SharedBorders.empty);
		
		context.palio().pages.createForm(form, false, readOnly);		
		
		bridge = new Bridge(form); 
		editContext.register(bridge);
		pane = new JScrollPane(form.getPane());
		// The scroll pane takes the form's own preferred size, so the tab asks for enough room to
		// show the whole form.
		pane.setPreferredSize(form.getPane().getPreferredSize());
	}
	
	final class Bridge extends AbstractEditor implements FormListener
	{
		Bridge(Form form)
		{
			this.form = form;
			form.setEnabled(false);
			form.addFormListener(this);
		}
		
		public Long getObjectType()
		{
			return null;
		}
		
		public Long getObjectContentType()
		{
			return null;
		}
		
		public String getContentType()
		{
			return "PAGE_PROPERTIES";
		}
		
		public Object getEditedItem()
		{
			return editedItemID;
		}
		
		public Object getContent()
		{
			Data data = new Data(form);
			// Each snapshot gets a fresh lastUpdated time taken when getContent is called.
			data.setField("lastUpdated", new Date());
			return data;
		}
		
		public void clearContent()
		{
			if (editedItemID != null)
			{
				editedItemID = null;
				form.clear();
				form.setEnabled(false);
			}
		}
		
		public void setContent(Object itemID, Object newContent)
		{
			// A null content keeps the id but empties and disables the form.
			editedItemID = itemID;
			
			if (newContent != null)
			{
				form.importData((DataSource) newContent);
				form.setEnabled(true);
			}
			else
			{
				form.clear();
				form.setEnabled(false);
			}
		}
		
		public void fieldAdded(FormEvent formEvent)
		{
		}
		
		public void dataChanged(FormEvent e)
		{
			// Every data change is reported, with no user-action check, so any change event from
			// the form marks the content as changed.
			fireContentChanged();
		}
		
		final Form form;
	}	
		
	public void dispose()
	{
		editContext.unRegister(bridge);
	}	
	
	public void cancelEditing()
	{
	}
	
	public Component getPane()
	{
		return pane;
	}
	
	public void startEditing(Object item)
	{
		try
		{
			// On a StorageException the bridge is cleared, so the form does not keep the previous
			// page's values.
			editContext.setEditedItem(bridge, item);
		}
		catch (StorageException objectPropertiesException)
		{
			editContext.clearEditedItem(bridge);
		}
	}	
	
	public void stopEditing()
	{
		editContext.clearEditedItem(bridge);
	}

	private EditContext editContext;
	private final Bridge bridge;
	private Object editedItemID;
	private final Component pane;
}
