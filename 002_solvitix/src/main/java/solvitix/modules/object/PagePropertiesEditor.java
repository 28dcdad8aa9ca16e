/*
 * Shows a page's properties in a form built from the pages metadata and links it to the shared
 * edit context through a registered Bridge. startEditing asks the context to load an item into the
 * bridge, which fills and enables the form through setContent; on a StorageException the item is
 * cleared. Edits fire content-changed events, and getContent returns the form's data stamped with
 * the current time.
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
import torn.util.Disposable;

public class PagePropertiesEditor implements Editor, Disposable
{
	private EditContext editContext;
	private final Bridge bridge;
	private Object editedItemID;
	private final Component pane;

	public PagePropertiesEditor(final Session context, EditContext editContext, boolean readOnly)
	{
		// Kept so dispose and stopEditing can reach the same context the bridge was registered
		// with.
		this.editContext = editContext;

		StandardForm form = new StandardForm(new FlowFormLayout());
		form.setProperty(StandardForm.BORDER, SharedBorders.empty);
		context.palio().pages.createForm(form, false, readOnly);
		bridge = new Bridge(form);
		editContext.register(bridge);
		
		// The scroll pane is given the form's own preferred size so the whole form can show
		// without scrollbars when there is room.
		pane = new JScrollPane(form.getPane());
		pane.setPreferredSize(form.getPane().getPreferredSize());
	}
	
	/**
	 * Adapter called by the edit context: setContent loads data, getContent saves it, clearContent
	 * empties the form; it keeps the current item id in the outer editedItemID field.
	 */
	final class Bridge extends AbstractEditor implements FormListener
    {
    	final Form form;

        Bridge(Form form)
        { this.form = form;
          // The form stays disabled until setContent supplies non-null data.
          form.setEnabled(false);
          form.addFormListener(this);
        }
    	
        public String getContentType()
          { return "PAGE_PROPERTIES";
          }
    
        public Object getEditedItem()
          { return editedItemID;
          }
    
        public Object getContent()
          { Data data = new Data(form);
            // lastUpdated is set to the time of saving, overwriting any value the form held.
            data.setField("lastUpdated", new Date());
            return data;
          }
    
        public void clearContent()
          { if (editedItemID!=null)
            { editedItemID = null;
              form.clear();
              form.setEnabled(false);
            }
          }
    
        public void setContent(Object itemID, Object newContent)
          { editedItemID = itemID;
            // A null content keeps the item id but leaves the form empty and disabled.
            if (newContent!=null)
            { form.importData((Data) newContent);
              form.setEnabled(true);
            }
            else
            { form.clear();
              form.setEnabled(false);
            }
          }
    
        public void fieldAdded(FormEvent formEvent) {}
        public void dataChanged(FormEvent e) { fireContentChanged(); }
    }


  public void dispose()
  {
    editContext.unregister(bridge);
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
	// On failure the bridge is cleared, leaving an empty disabled form and no edited item.
	try { editContext.setEditedItem(bridge, item); }
	catch (StorageException ex)
	{ editContext.clearEditedItem(bridge); }

  }

  public void stopEditing()
  {
    editContext.clearEditedItem(bridge);
  }
}
