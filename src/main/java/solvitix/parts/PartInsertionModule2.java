/*
 * Lighter base for insertion actions that own no window. Subclasses open a selection UI themselves
 * with this module as delegate and supply toString. objectSelected then checks the editor,
 * converts the pick and inserts it.
 */
package solvitix.parts;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;

public abstract class PartInsertionModule2
		extends PreferencedGenericAction
		implements SelectionDelegate {

	protected final TextInsertable targetEditor;
	protected final Session session;
	protected boolean readOnly;

	public PartInsertionModule2(String preference, Session context,
			TextInsertable targetEditor, boolean readOnly) {
		super(preference, null);
		this.readOnly = readOnly;
		this.session = context;
		this.targetEditor = targetEditor;
	}

	public void objectSelected(Object obj) {
		if(!targetEditor.canInsert()) {
			// There is no owned window to parent the message, so an error dialog is shown instead.
			Messages.showErrorMessage(Language.getText("objects.insert-part.cannot-insert")); //$NON-NLS-1$
			return;
		}
		String part = toString(obj);
		// A null conversion is skipped. Unlike PartInsertionModule, the editor window is not
		// brought to the front.
		if(part != null) {
			targetEditor.insertText(part);
		}
	}

    protected abstract String toString(Object obj);
}
