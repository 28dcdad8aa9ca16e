/*
 * Shows the privileges properties form for one item and connects it to an edit context through the
 * inner Bridge. startEditing asks the context to load an item into the bridge, and the context
 * then calls setContent, which fills and enables the form. stopEditing and dispose clear or
 * unregister the bridge. Changes made in the form are reported back to the context through
 * fireContentChanged.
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
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.plug.DataSource;
import torn.util.Disposable;

public class PrivilegesPropertiesEditor implements Editor, Disposable
{
  private EditContext editContext;
  private final Bridge bridge;
  /**
   * Null while nothing is loaded; it is set by setContent and cleared by clearContent.
   */
  private Object editedItemID;
  private final Component pane;

  public PrivilegesPropertiesEditor(Session context, EditContext editContext, boolean readOnly)
    {
      this.editContext = editContext;
      StandardForm form = new StandardForm();
      form.setProperty(StandardForm.BORDER, SharedBorders.empty);
      context.palio().privs.createForm(form, false, readOnly);
      bridge = new Bridge(form);
      editContext.register(bridge);
      pane = new JScrollPane(form.getPane());
    }

  final class Bridge extends AbstractEditor implements FormListener
  {
    final Form form;

    Bridge(Form form)
      {
	this.form = form;
	// The form stays disabled until setContent delivers non-null content.
	form.setEnabled(false);
	form.addFormListener(this);
      }

    public Long getObjectType() { return null; }

    public Long getObjectContentType() { return null; }

    public String getContentType() { return "PRIVS_PROPERTIES"; }

    public Object getEditedItem() { return editedItemID; }

    /**
     * Wraps the form in a Data object and stamps it with the current time on each call.
     */
    public Object getContent()
      {
	Data data = new Data(form);
        data.setField("lastUpdated", new Date());
	return data;
      }

    public void clearContent()
      {
	// Has no effect when no item is loaded.
	if( editedItemID != null )
	  {
	    editedItemID = null;
	    form.clear();
	    form.setEnabled(false);
	  }
      }

    public void setContent(Object itemID, Object newContent)
      {
	editedItemID = itemID;
	// A null content still records the item id but leaves the form empty and disabled.
	if( newContent != null )
	  {
	    form.importData((DataSource)newContent);
	    form.setEnabled(true);
	  }
	else
	  {
	    form.clear();
	    form.setEnabled(false);
	  }
      }

    public void fieldAdded(FormEvent e)
      {
	// don't care
      }

    public void dataChanged(FormEvent e)
      {
	fireContentChanged();
      }
  }

  public void dispose() { editContext.unRegister(bridge); }
  public void cancelEditing() { }
  public Component getPane() { return pane; }
  public void startEditing(Object item)
    {
      // If loading fails, the bridge is cleared rather than keeping stale form data.
      try { editContext.setEditedItem(bridge, item); }
      catch(StorageException ex) { editContext.clearEditedItem(bridge); }
    }
  public void stopEditing() { editContext.clearEditedItem(bridge); }
}
