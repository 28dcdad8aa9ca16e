/*
 * Base action for inserting text fragments into an editor from a selection window. actionPerformed
 * shows a window that the subclass creates once and this class reuses. prepareWindow runs before
 * each showing so the subclass can attach this module as delegate. Picks come back through
 * objectSelected, which converts them with the subclass's toString and inserts the result.
 */
package solvitix.parts;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.omea.framework.core.OmeaObjectId;

public abstract class PartInsertionModule
		extends PreferencedGenericAction
		implements SelectionDelegate {

	protected final TextInsertable targetEditor;
	protected final Session context;
	/**
	 * Null until the first showWindow call, then kept and reused.
	 */
	protected Window window;
	protected boolean readOnly;

	public PartInsertionModule(String preference, Session context,
			TextInsertable targetEditor, boolean readOnly) {
		super(preference, null);
		this.readOnly = readOnly;
		this.context = context;
		this.targetEditor = targetEditor;
	}

	public void objectSelected(Object obj) {
		// When the editor refuses input, a message appears over the selection window and the pick
		// is not converted.
		if(!targetEditor.canInsert()) {
			Messages.showInfoMessage(window, Language.getText("objects.insert-part.cannot-insert")); //$NON-NLS-1$
			return;
		}
		String part = toString(obj);
		// A null result means conversion failed; nothing is inserted and focus is not moved.
		if(part != null) {
			targetEditor.insertText(part);
			// This local variable hides the field. After inserting, the editor's own window is
			// brought to the front.
			Window window = getTargetEditorWindow();
			if(window != null) {
				window.toFront();
			}
		}
	}

	protected Window getTargetEditorWindow() {
		if(targetEditor instanceof Window) {
			return (Window)targetEditor;
		}
		// An editor that is not itself a window is located through its pane.
		return SwingUtilities.windowForComponent(targetEditor.getPane());
	}

	public void actionPerformed(ActionEvent event) {
		if(!isEnabled()) {
			return;
		}
		showWindow();
	}

	protected void showWindow() {
		if(window == null) {
			this.window = createWindow();
			// The action's small icon becomes the window icon, only when the window is first
			// created and only for Frames. The icon is assumed to be an ImageIcon.
			if(window instanceof Frame && getValue(SMALL_ICON) != null) {
				((Frame)window).setIconImage(((ImageIcon)getValue(SMALL_ICON)).getImage());
			}
		}
		prepareWindow(window);
		window.setVisible(true);
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void handleDefaultSelection(Window window, OmeaObjectId selectedObject) {
		// nothing to do
	}

    protected abstract String toString(Object obj);

    protected abstract Window createWindow();

    protected abstract void prepareWindow(Window window);
}
