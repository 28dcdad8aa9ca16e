/*
 * Edits the general properties of an object through a form that is plugged into a shared edit
 * context. The constructor builds the form with createAttributesForm, wraps it in the inner
 * Bridge, registers that bridge with the EditContext and shows the form in a scroll pane.
 * startEditing and stopEditing only ask the context to set or clear the edited item, while the
 * bridge's setContent, clearContent and getContent move data between the form and the context.
 * dispose unregisters the bridge from the context.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.util.Date;

import javax.swing.JScrollPane;

import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Data;
import solvitix.util.Language;

import palio.application.gui.SharedBorders;
import palio.application.util.CommonsLanguage;

import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.plug.DataSource;
import torn.util.Disposable;

public class ObjectPropertiesEditor implements Editor, Disposable
{
	public ObjectPropertiesEditor(Session context, EditContext editContext, boolean readonly)
	{
		this.editContext = editContext;
		
		StandardForm form = createAttributesForm(context, false, readonly);
		form.setProperty(StandardForm.BORDER, SharedBorders.empty);		
		
		bridge = new Bridge(form); 
		editContext.register(bridge);
		pane = new JScrollPane(form.getPane());
	}
	
	/**
	 * Adapter between the form and the edit context; the form starts disabled, so nothing can be
	 * typed until content arrives.
	 */
	final class Bridge extends AbstractEditor implements FormListener
	{
		private final Form form;
		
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
			return "PROPERTIES";
		}
		
		public Object getEditedItem()
		{
			return editedItemID;
		}
		
		public Object getContent()
		{
			// Takes a snapshot of the current form values and stamps lastUpdated with the current
			// time, so each call yields a fresh timestamp.
			Data data = new Data(form);
			data.setField("lastUpdated", new Date());
			
			return data;
		}
		
		public void clearContent()
		{
			// Acts only while an item is loaded, so a second clear in a row does nothing.
			if (editedItemID != null)
			{
				editedItemID = null;
				form.clear();

				form.setEnabled(false);
			}
		}
		
		public void setContent(Object itemID, Object newContent)
		{
			// The item id is kept even when content is null; in that case the form is emptied and
			// disabled, so the item shows nothing editable.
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
			// Events not flagged as user actions are ignored, so only edits made by the user mark
			// the content as changed.
			if (e.isUserAction())
				fireContentChanged();
		}
	}
	
	/**
	 * Read-only forms show the two type fields as plain strings instead of choice fields built
	 * from the environment's type lists. The validators require name, code and object type, and
	 * cap name at 100, code at 256 and description at 1000 characters.
	 */
	public static StandardForm createAttributesForm(Session context, boolean createUsage, boolean readonly)
	{
		PalioEnvironment env = context.palio();
		StandardForm form = new StandardForm();		
		
		if (readonly) {
			form.addStringField("object-content-type", Language.getText("objects.object-content-type"), 2);
			form.addStringField("object-type", Language.getText("objects.object-type"), 2);
		} else {
			env.objectContentTypes.addChoiceField(form, "object-content-type", Language.getText("objects.object-content-type"));
			env.objectTypes.addChoiceField(form, "object-type", Language.getText("objects.object-type"));		
		}
		
		form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
		form.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
		form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3, 1152);		
		form.addYesNoField("compression", Language.getText("objects.compression"));
		env.objects.addCompatibilityField(form, "compatible");		
		
		form.addFieldValidator("name", FieldValidators.notNull());
		form.addFieldValidator("name", FieldValidators.maxChars(100));
		form.addFieldValidator("code", FieldValidators.notNull());
		form.addFieldValidator("code", FieldValidators.maxChars(256));
		form.addFieldValidator("description", FieldValidators.maxChars(1000));
		form.addFieldValidator("object-type", FieldValidators.notNull());
		
		form.setEditable(!readonly);
		return form;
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
			// If loading the item fails with a StorageException, the bridge is cleared so the form
			// does not keep showing the previous item.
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
	/**
	 * Id of the item loaded through the bridge; null means no item, and clearContent uses that as
	 * its guard.
	 */
	private Object editedItemID;
	private final Component pane;
}
