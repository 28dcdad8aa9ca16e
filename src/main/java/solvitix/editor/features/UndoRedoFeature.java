package solvitix.editor.features;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContextAdapter;
import torn.editor.undo.UndoRedoManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.WeakCollection;

public class UndoRedoFeature implements Disposable, MultiLanguageFeature {
	private final JTextComponent textComponent;
	private UndoRedoManager undoRedoManager;

	private boolean isMutating = false;
	private int caretUpdateOffset = -1;
	private static int undoRedoLimit;
	private List<UndoRedoListener> undoRedoListeners;
	private boolean isActive = true;

	/** PreferencedGenericAction representing undo command. */
	public final Action undoAction =
		new PreferencedGenericAction(
				"editor.undo",
				new Property("SmallIcon", ResourceManager.getIcon("actions/undo.png")),
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/undo.png")),
				new MethodInvocation(this, "undo"));

	/** PreferencedGenericAction representing redo command. */
	public final Action redoAction =
		new PreferencedGenericAction(
				"editor.redo",
				new Property("SmallIcon", ResourceManager.getIcon("actions/redo.png")),
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/redo.png")),
				new MethodInvocation(this, "redo"));

	/**
	 * Managers are shared by document, so every editor on the same document shares one undo
	 * history.
	 */
	private static final HashMap<Document, UndoRedoManager> undoRedoManagers = new HashMap<Document, UndoRedoManager>(17);
	/**
	 * Handlers are held weakly here, so clear() can notify the live ones without keeping discarded
	 * editors alive.
	 */
	private static WeakCollection documentChangeHandlers = new WeakCollection(new ArrayList());

	///Constructs Undo/Redo Change Feature.
	public UndoRedoFeature(JTextComponent textComponent, Disposables disposables) {
		// add stuff to list, so the desired listener will be called and actions will be created...
		this.textComponent = textComponent;
		documentChangeHandler.install();

		//add this to disposable item
		if(disposables != null)
			disposables.add(this);

		undoRedoListeners = new ArrayList<UndoRedoListener>();
	}

	/**
	 * The field initializer runs before the constructor body, so the handler exists before
	 * install() is called.
	 */
	private final DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();

	final class DocumentChangeHandler
		extends EditContextAdapter
		implements PropertyChangeListener, DocumentListener, UndoableEditListener
	{

		Document document = null;

		public void propertyChange(PropertyChangeEvent e) {
			if(document != null) {
				document.removeDocumentListener(this);
				document.removeUndoableEditListener(this);
			}
			// The manager may still be null here if no edit has happened on the previous document
			// yet.
			if(undoRedoManager != null) {// careful below -> undoRedo can be null here
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}

			document = textComponent.getDocument();
			if(document != null) {
				document.addDocumentListener(this);
				undoRedoManager = undoRedoManagers.get(document);
				// With no manager yet, this handler waits for the first undoable edit and creates
				// the manager lazily.
				if(undoRedoManager == null)
					document.addUndoableEditListener(this); // add this listener to the document
				else              // undoRedo corresponding to this Document already exists, so
					undoRedoManager.addChangeListener(undoRedoStateChangeHandler); // let's use it
			}
			// The actions are refreshed even when there is no document or no manager, which
			// disables them.
			undoRedoStateChangeHandler.stateChanged(null);
		}

		public void insertUpdate(DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void removeUpdate(DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void undoableEditHappened(UndoableEditEvent e) {
			undoRedoManager = undoRedoManagers.get(document);
			if(undoRedoManager == null) {
				// Only a newly created manager gets the first edit passed in by hand; an existing
				// one already received it as a listener.
				undoRedoManager = createUndoRedoManager(document);
				undoRedoManager.setMerge(!isActive);
				undoRedoManager.undoableEditHappened(e);
			}
			undoRedoManager.addChangeListener(undoRedoStateChangeHandler);

			// After the manager exists this handler no longer needs undoable edits, so it stops
			// listening.
			document.removeUndoableEditListener(this);
			undoRedoStateChangeHandler.stateChanged(null);
		}

		void install() {
			propertyChange(null);
			textComponent.addPropertyChangeListener("document", this);
			documentChangeHandlers.add(this);
		}

		void uninstall() {
			if(document != null) {
				document.removeUndoableEditListener(this);
				document.removeDocumentListener(this);
				document = null;
			}

			if(undoRedoManager != null) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}

			textComponent.removePropertyChangeListener("document", this);
			documentChangeHandlers.remove(this);
		}

		void clearNotify(UndoRedoManager clearedUndoRedoManager) {
			if(undoRedoManager == clearedUndoRedoManager) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
				// Its manager was cleared, so the handler goes back to waiting for the next edit
				// to create a new one.
				document.addUndoableEditListener(this);

				undoRedoStateChangeHandler.stateChanged(null);
			}
		}

	};

	public void undo() {
		if(isActive) {
			isMutating = true;
			// isMutating marks the document events raised by undo so that only those move the
			// caret.
			undoRedoManager.undo();
			isMutating = false;
		}
		// Listeners are told even when the feature is inactive and nothing was undone.
		fireUndo();
	}

	public void redo() {
		if(isActive) {
			isMutating = true;
			undoRedoManager.redo();
			isMutating = false;
		}
		fireRedo();
	}

	private void updateCaretAfterUndoRedo(DocumentEvent e) {
		if(isMutating) {
			// Fire caretUpdateOffset in the outgoing event queue, after the
			//	DocumentEvent processing has been done.
			//	Due to queueing of undo/redo UndoableEditEvents, we will
			//	be notified about every Document change.

			// We set the value of this model to be caretUpdateOffset. The other
			//	DocumentEvents will set this to their start offset.
			//	When the values were set, empty event is posted in the queue;
			//	its responsivity is to update the caret.
			caretUpdateOffset = e.getOffset();
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							if(caretUpdateOffset != -1) {
								// The offset is capped at the current length because a removal may
								// have made the document shorter.
								caretUpdateOffset = Math.min(
										caretUpdateOffset,
										textComponent.getDocument().getLength());

								if(caretUpdateOffset != -1) {
									textComponent.setCaretPosition(caretUpdateOffset);
									caretUpdateOffset = -1;
								}
							}
						}
					});
		}
	}


	private final ChangeListener undoRedoStateChangeHandler =
		new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				undoAction.setEnabled(undoRedoManager != null && undoRedoManager.canUndo());
				redoAction.setEnabled(undoRedoManager != null && undoRedoManager.canRedo());
			}
		};


	static {
		final Preferences preferencesNode = Preferences.getGlobalInstance().node("/gui/editor/misc");
		PreferenceChangeListener undoRedoLimitUpdater = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				// The limit is static and applies to every manager; the default is 20.
				UndoRedoFeature.undoRedoLimit = preferencesNode.getInt("undo-redo-limit", 20);

				Iterator<UndoRedoManager> managers = undoRedoManagers.values().iterator();
				while(managers.hasNext()) {
					UndoRedoManager undoRedoManager = managers.next();
					undoRedoManager.setMaxUndoItems(undoRedoLimit);
				}
			}
		};
		// The direct call with null sets the starting limit before any manager is created.
		undoRedoLimitUpdater.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("undo-redo-limit", undoRedoLimitUpdater);
	}

	/** Creates undoredo manager. */
	private static UndoRedoManager createUndoRedoManager(Document document){
		UndoRedoManager undoRedoManager = new UndoRedoManager();
		undoRedoManager.setMaxUndoItems(undoRedoLimit);
		document.addUndoableEditListener(undoRedoManager);
		undoRedoManagers.put(document, undoRedoManager);
		return undoRedoManager;
	}

	/**
	 * Obtains UndoRedoManager handling specified document.
	 * @param	document document for which you want to obtain UndoRedoManager.
	 * @return	UndoRedoManager handling specified document.
	 */
	public static UndoRedoManager getUndoRedoManager(Document document) {
		undoRedoManagers.values().size();
		return undoRedoManagers.get(document);
	}

	/** {@inheritDoc} */
	public void dispose() {
		documentChangeHandler.uninstall();
	}

	/**
	 * Clears all undo/redos for specified document.
	 */
	public static void clear(Document document) {
		// The manager is removed from the map first, so the handlers notified below create a fresh
		// one on the next edit.
		UndoRedoManager removedUndoRedoManager = undoRedoManagers.remove(document);
		if(removedUndoRedoManager != null) {
			document.removeUndoableEditListener(removedUndoRedoManager);

			Iterator<DocumentChangeHandler> i = documentChangeHandlers.iterator();
			while(i.hasNext())
				i.next().clearNotify(removedUndoRedoManager);

			removedUndoRedoManager.clear();
		}
	}

	/**
	 * Sets whether this undo/redo manager is active.
	 * @param isActive	If set to false, the content will not be modified.
	 */
	public void setActive(boolean isActive) {
		// When inactive, the manager is put into merge mode so edits merge instead of becoming
		// separate undo steps.
		this.isActive = isActive;
		if (undoRedoManager != null) {
			undoRedoManager.setMerge(!isActive);
		}
	}

	/**
	 * Adds undo/redo listener.
	 * @param listener	Listener to add.
	 */
	public void addUndoRedoListener(UndoRedoListener listener) {
		undoRedoListeners.add(listener);
	}

	/**
	 * Removes undo/redo listener.
	 * @param listener	Listener to remove.
	 */
	public void removeUndoRedoListener(UndoRedoListener listener) {
		undoRedoListeners.remove(listener);
	}

	/**
	 * Fires undo action.
	 */
	private void fireUndo() {
		Iterator<UndoRedoListener> iterator = undoRedoListeners.iterator();
		while(iterator.hasNext()) {
			UndoRedoListener listener = iterator.next();
			listener.undo();
		}

	}

	/**
	 * Fires redo action.
	 */
	private void fireRedo() {
		Iterator<UndoRedoListener> iterator = undoRedoListeners.iterator();
		while(iterator.hasNext()) {
			UndoRedoListener listener = iterator.next();
			listener.redo();
		}
	}

}
