/*
 * Shows a privileges form, built by the session, as an editor pane, and connects it to an
 * EditContext through the inner Bridge adapter. The context sees only the Bridge. The Bridge
 * reports the edited item ID, exports the form as Data stamped with lastUpdated, and receives
 * loaded content through setContent. Every form edit is forwarded to the context as a
 * content-changed event. The constructor registers the Bridge, and dispose unregisters it, so the
 * outer object owns that registration.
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
import torn.util.Disposable;

public class PrivilegesPropertiesEditor implements Editor, Disposable {

	
	private EditContext editContext;	
	private final Bridge bridge;
	/**
	 * Shared by the outer class and Bridge; null means nothing is loaded, which lets clearContent
	 * skip clearing twice.
	 */
	private Object editedItemID;
	private final Component pane;

	
	final class Bridge extends AbstractEditor implements FormListener {

		final Form form;


		Bridge(Form form) {
			this.form = form;
			// The form stays disabled until setContent supplies non-null data.
			form.setEnabled(false);
			form.addFormListener(this);
		}


		public String getContentType() {
			return "PRIVS_PROPERTIES";
		}


		public Object getEditedItem() {
			return editedItemID;
		}


		public Object getContent() {
			// Each call takes a fresh copy of the current form values and stamps it with the
			// moment of the call.
			Data data = new Data(form);
			data.setField("lastUpdated", new Date());
			return data;
		}


		public void clearContent() {
			if (editedItemID != null) {
				editedItemID = null;
				form.clear();
				form.setEnabled(false);
			}
		}


		public void setContent(Object itemID, Object newContent) {
			editedItemID = itemID;
			// A null payload still records itemID but leaves the form empty and disabled.
			if (newContent != null) {
				form.importData((Data)newContent);
				form.setEnabled(true);
			} else {
				form.clear();
				form.setEnabled(false);
			}
		}


		public void fieldAdded(FormEvent formEvent) {
		}


		public void dataChanged(FormEvent e) {
			fireContentChanged();
		}
	}


	public PrivilegesPropertiesEditor(Session context, EditContext editContext, boolean readOnly) {
		this.editContext = editContext;

		StandardForm form = new StandardForm();
		form.setProperty(StandardForm.BORDER, SharedBorders.empty);
		// The session's privs component fills the empty form with its fields; readOnly is passed
		// straight through.
		context.palio().privs.createForm(form, false, readOnly);

		this.bridge = new Bridge(form);
		editContext.register(bridge);
		this.pane = new JScrollPane(form.getPane());
	}


	public void dispose() {
		this.editContext.unregister(bridge);
	}


	public void cancelEditing() {

	}


	public Component getPane() {
		return pane;
	}


	public void startEditing(Object object) {
		try {
			editContext.setEditedItem(bridge, object);
		} catch (StorageException ex) {
			// A load failure is not reported; the bridge's edited item is cleared instead.
			editContext.clearEditedItem(bridge);
		}
	}




	public void stopEditing() {
		editContext.clearEditedItem(bridge);
	}
}
