/*
 * Keeps one undo/redo manager per Swing document, shared by every feature whose text component
 * shows that document, and drives the enabled state of the undo and redo actions from it. Each
 * feature installs a handler that follows the component's "document" property. Until the document
 * has a manager, the handler waits for the first undoable edit, then creates and registers the
 * manager and hands it that edit. Undo and redo raise a flag so that the document changes they
 * cause move the caret on a later event-queue turn. Static state applies the preferred undo limit
 * to all managers, and clear drops a document's manager and tells the live handlers to wait for an
 * edit again.
 */
package solvitix.editor.features;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContextAdapter;
import torn.editor.undo.UndoRedoManager;
import torn.gui.GenericAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.WeakCollection;

public class UndoRedoFeature
	implements Disposable {
	private final JTextComponent textComponent;
	private final Preferences preferencesNode;
	private UndoRedoManager undoRedoManager;
	/**
	 * True only while undo() or redo() runs, so that updateCaretAfterUndoRedo moves the caret for
	 * those changes and not for typing.
	 */
	private boolean isMutating = false;
	/**
	 * Holds -1 when no caret move is pending; otherwise holds the offset of the latest change made
	 * by undo or redo.
	 */
	private int caretUpdateOffset = -1;
	/**
	 * Set by the static initializer from the "undo-redo-limit" preference, default 20, and given
	 * to each new manager.
	 */
	private static int undoRedoLimit;
	public final Action undoAction = new GenericAction (
		Language.getText	("editor.undo"),
		new Property		(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_Z, InputEvent.CTRL_MASK)),
		new Property		(Action.SMALL_ICON, ResourceManager.getIcon ("actions/undo.png")),
		new Property		("MenuItemIcon", ResourceManager.getIcon ("actions/undo.png")),
		new MethodInvocation(this, "undo")
	);
	public final Action redoAction = new GenericAction (
		Language.getText	("editor.redo"),
		new Property		(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)),
		new Property		(Action.SMALL_ICON, ResourceManager.getIcon ("actions/redo.png")),
		new Property		("MenuItemIcon", ResourceManager.getIcon ("actions/redo.png")),
		new MethodInvocation(this, "redo")
	);
	/**
	 * Keyed by Document, so components sharing a document share one history; entries leave only
	 * through clear.
	 */
	private final static HashMap undoRedoManagers = new HashMap (17);
	/**
	 * Holds the installed handlers weakly so clear can reach them without keeping disposed
	 * features alive.
	 */
	private static WeakCollection documentChangeHandlers = new WeakCollection(new ArrayList());

	/* ---------------- startup and cleanup - */
	public UndoRedoFeature (JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
		this.textComponent = textComponent;
		this.preferencesNode = preferencesNode;
		// Field initializers have already run, so the handler and the state listener exist;
		// install must come after textComponent is assigned because it reads the component's
		// document at once.
		documentChangeHandler.install();
		if (disposables != null) disposables.add(this);
	}

	/* ---------------- undo/redo handling - */
	private final DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();

	final class DocumentChangeHandler
		extends EditContextAdapter
		implements PropertyChangeListener, DocumentListener, UndoableEditListener {
		Document document = null;

		/* ---------------- PropertyChangeListener ("document") - */
		public void propertyChange (PropertyChangeEvent e) {
			// Detaches from the previous document and manager before attaching to the new one, so
			// events from a replaced document no longer reach this feature.
			if (document != null) {
				document.removeDocumentListener(this);
				document.removeUndoableEditListener(this);
			}
			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener (undoRedoStateChangeHandler); undoRedoManager = null;
			}
			document = textComponent.getDocument();
			if (document != null) {
				document.addDocumentListener (this);
				undoRedoManager = (UndoRedoManager)undoRedoManagers.get(document);
				// With no manager yet, listens for the first undoable edit and creates the manager
				// then.
				if (undoRedoManager == null) document.addUndoableEditListener(this);
				else undoRedoManager.addChangeListener (undoRedoStateChangeHandler);
			}
			// Refreshes the actions, which disables both when there is no manager.
			undoRedoStateChangeHandler.stateChanged (null);
		}

		/* ---------------- DocumentListener - */
		public void insertUpdate (DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void removeUpdate (DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void changedUpdate (DocumentEvent e) {}

		/* ---------------- UndoableEditListener - */
		public void undoableEditHappened (UndoableEditEvent e) {
			// Reuses a manager already registered for the document, for example by another handler
			// on the same document; only a newly created manager is handed this event directly.
			undoRedoManager = (UndoRedoManager)undoRedoManagers.get(document);
			if (undoRedoManager == null) {
				undoRedoManager = createUndoRedoManager(document);
				undoRedoManager.undoableEditHappened(e);
			}
			undoRedoManager.addChangeListener (undoRedoStateChangeHandler);
			// The listener is one-shot: once a manager exists it records later edits itself.
			document.removeUndoableEditListener(this);
			undoRedoStateChangeHandler.stateChanged (null);
		}

		void install() {
			propertyChange (null);
			textComponent.addPropertyChangeListener("document", this);
			documentChangeHandlers.add(this);
		}

		void uninstall() {
			if (document != null) {
				document.removeUndoableEditListener(this);
				document.removeDocumentListener(this);
				document = null;
			}
			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener (undoRedoStateChangeHandler);
				undoRedoManager = null;
			}
			textComponent.removePropertyChangeListener("document", this);
			documentChangeHandlers.remove(this);
		}

		/**
		 * Reacts only if this handler uses the cleared manager, and then goes back to waiting for
		 * the document's next undoable edit.
		 */
		void clearNotify (UndoRedoManager clearedUndoRedoManager) {
			if (undoRedoManager == clearedUndoRedoManager) {
				undoRedoManager.removeChangeListener (undoRedoStateChangeHandler);
				undoRedoManager = null;
				document.addUndoableEditListener(this);
				undoRedoStateChangeHandler.stateChanged (null);
			}
		}
	}

	public void undo() {
		isMutating = true;
		undoRedoManager.undo();
		isMutating = false;
	}

	public void redo() {
		isMutating = true;
		undoRedoManager.redo();
		isMutating = false;
	}

	/**
	 * Outside undo or redo nothing happens. Otherwise the offset of the change is stored and the
	 * caret is moved later, clamped to the current length: offset 50 in a 30-character document
	 * places the caret at 30.
	 */
	private void updateCaretAfterUndoRedo (DocumentEvent e) {
		if (isMutating) {
			caretUpdateOffset = e.getOffset();
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						if (caretUpdateOffset != -1) {
							caretUpdateOffset = Math.min(caretUpdateOffset, textComponent.getDocument().getLength());
							if (caretUpdateOffset != -1) {
								textComponent.setCaretPosition (caretUpdateOffset);
								caretUpdateOffset = -1;
							}
						}
					}
				}
			);
		}
	}

	private final ChangeListener undoRedoStateChangeHandler = new ChangeListener() {
		public void stateChanged (ChangeEvent e) {
			// Both actions are disabled when no manager is attached.
			undoAction.setEnabled (undoRedoManager != null && undoRedoManager.canUndo());
			redoAction.setEnabled (undoRedoManager != null && undoRedoManager.canRedo());
		}
	};

	/* ---------------- undo/redo managers factory - */
	static {
		// Reads the limit once at class load and, on each later change, re-applies it to every
		// existing manager.
		final Preferences preferencesNode = Preferences.getGlobalInstance().node("/gui/editor/misc");
		final PreferenceChangeListener undoRedoLimitUpdater = new PreferenceChangeListener() {
			public void preferenceChange (PreferenceChangeEvent e) {
				undoRedoLimit = preferencesNode.getInt ("undo-redo-limit", 20);
				for (Iterator ii = undoRedoManagers.values().iterator(); ii.hasNext();) {
					UndoRedoManager undoRedoManager = (UndoRedoManager)ii.next();
					undoRedoManager.setMaxUndoItems (undoRedoLimit);
				}
			}
		};
		undoRedoLimitUpdater.preferenceChange (null);
		preferencesNode.addPreferenceChangeListener ("undo-redo-limit", undoRedoLimitUpdater);
	}

	private static UndoRedoManager createUndoRedoManager (Document document) {
		UndoRedoManager undoRedoManager = new UndoRedoManager();
		undoRedoManager.setMaxUndoItems (undoRedoLimit);
		// Registering the manager as the document's own listener lets it record every later edit
		// without going through the handlers.
		document.addUndoableEditListener(undoRedoManager);
		undoRedoManagers.put (document, undoRedoManager);
		return undoRedoManager;
	}

	/* ---------------- Disposable - */
	public void dispose() {
		// Removes all listeners this feature added, so the shared manager stays with the document
		// for other components.
		documentChangeHandler.uninstall();
	}

	/**
	 * Does nothing if the document has no manager. The map entry is removed before the handlers
	 * are notified, so their next edit creates a fresh manager rather than finding the cleared
	 * one.
	 */
	public static void clear (Document document) {
		UndoRedoManager removedUndoRedoManager = (UndoRedoManager)undoRedoManagers.remove(document);
		if (removedUndoRedoManager != null) {
			document.removeUndoableEditListener(removedUndoRedoManager);
			for (Iterator ii = documentChangeHandlers.iterator(); ii.hasNext();) {
				((DocumentChangeHandler)ii.next()).clearNotify(removedUndoRedoManager);
			}
			removedUndoRedoManager.clear();
		}
	}
}
