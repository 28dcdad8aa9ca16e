/*
 * Provides find, find-next, search-and-replace and go-to-line commands for one text component as
 * Swing Actions with keyboard shortcuts. Each command shows a dialog built by the Search helpers,
 * owned by the component's window. Each dialog is created on first use and then reused. The find
 * and replace dialogs report their "matchedText" to this object, which republishes it as its own
 * bound property. findNext repeats the search of whichever of those two dialogs was opened last,
 * and a flag records which one that was.
 */
package solvitix.editor.features;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.search.FindTextPane;
import torn.editor.search.MatchedTextResolver;
import torn.editor.search.Search;
import torn.editor.search.SearchAndReplacePane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class SearchFeature {
	private final JTextComponent textComponent;
	/**
	 * Starts true, so find-next before any dialog was shown targets the find dialog, which does
	 * not exist yet, and does nothing.
	 */
	private boolean searchNextChoosesFindText = true;

	public SearchFeature(final JTextComponent textComponent) {
		this.textComponent = textComponent;
	}

	private JDialog findTextDialog = null;

	/**
	 * Created once and kept, so later calls show the same dialog. The cast requires the
	 * component's window to be a Frame.
	 */
	private JDialog getFindTextDialog() {
		if (findTextDialog == null) {
			findTextDialog = Search.createFindTextDialog((Frame) SwingUtilities.windowForComponent(textComponent), Language.getText("editor.find-text-dialog"),
					textComponent, true);

			final FindTextPane findTextPane = (FindTextPane) findTextDialog.getContentPane();
			// Every match reported by the pane is copied into this object's "matchedText"
			// property, so outside listeners need not know which dialog produced it.
			findTextPane.addPropertyChangeListener("matchedText", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					setMatchedText(findTextPane.getMatchedText());
				}
			});

			Search.installUseSelectedTextFeature((FindTextPane) findTextDialog.getContentPane(), textComponent);

			// Packing before centering gives the dialog its final size, so the centering uses real
			// dimensions.
			findTextDialog.pack();
			GUIUtils.centerOnScreen(findTextDialog);
		}
		return findTextDialog;
	}

	private JDialog searchAndReplaceDialog = null;

	/**
	 * Built the same way as the find dialog, but around a SearchAndReplacePane, whose matches feed
	 * the same "matchedText" property.
	 */
	private JDialog getSearchAndReplaceDialog() {
		if (searchAndReplaceDialog == null) {
			searchAndReplaceDialog = Search.createSearchAndReplaceDialog((Frame) SwingUtilities.windowForComponent(textComponent),
					Language.getText("editor.search-and-replace-dialog"), textComponent, true);

			final SearchAndReplacePane searchAndReplacePane = (SearchAndReplacePane) searchAndReplaceDialog.getContentPane();
			searchAndReplacePane.addPropertyChangeListener("matchedText", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					setMatchedText(searchAndReplacePane.getMatchedText());
				}
			});

			Search.installUseSelectedTextFeature((SearchAndReplacePane) searchAndReplaceDialog.getContentPane(), textComponent);

			searchAndReplaceDialog.pack();
			GUIUtils.centerOnScreen(searchAndReplaceDialog);
		}
		return searchAndReplaceDialog;
	}

	public void findText() {
		// The flag is set before showing, so a later findNext repeats this dialog's search even
		// after it is closed.
		searchNextChoosesFindText = true;
		getFindTextDialog().setVisible(true);
	}

	public void searchAndReplace() {
		// Switches find-next to the replace dialog's search.
		searchNextChoosesFindText = false;
		getSearchAndReplaceDialog().setVisible(true);
	}

	/**
	 * Does nothing when the dialog chosen by the flag has never been created.
	 */
	public void findNext() {
		if (searchNextChoosesFindText) {
			if (findTextDialog != null) {
				((FindTextPane) findTextDialog.getContentPane()).repeatSearch();
			}
		} else {
			if (searchAndReplaceDialog != null) {
				((SearchAndReplacePane) searchAndReplaceDialog.getContentPane()).repeatSearch();
			}
		}
	}

	private JDialog goToLineDialog = null;

	/**
	 * Unlike the two search dialogs, this one reports no match, so no listener is attached.
	 */
	private JDialog getGoToLineDialog() {
		if (goToLineDialog == null) {
			goToLineDialog = Search.createGoToLineDialog((Frame) SwingUtilities.windowForComponent(textComponent), Language.getText("editor.go-to-line-dialog"),
					textComponent);
			goToLineDialog.pack();
			GUIUtils.centerOnScreen(goToLineDialog);
		}
		return goToLineDialog;
	}

	public void goToLine() {
		getGoToLineDialog().setVisible(true);
	}

	/**
	 * Field initializers run before the constructor body, and each Action calls its public method
	 * by name through MethodInvocation. Renaming findText, findNext, searchAndReplace or goToLine
	 * therefore needs the strings changed too. Shortcuts: Ctrl+F, F3, Ctrl+R, Ctrl+G.
	 */
	public final Action findTextAction = new GenericAction(Language.getText("editor.find-text"), new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
			KeyEvent.VK_F, InputEvent.CTRL_MASK)), new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-text.png")), new Property(
			"MenuItemIcon", ResourceManager.getIcon("actions/find-text.png")), new MethodInvocation(this, "findText"));
	public final Action findNextAction = new GenericAction(Language.getText("editor.find-next"), new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
			KeyEvent.VK_F3, 0)), new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-next.png")), new Property("MenuItemIcon",
			ResourceManager.getIcon("actions/find-next.png")), new MethodInvocation(this, "findNext"));
	public final Action searchAndReplaceAction = new GenericAction(Language.getText("editor.search-and-replace"), new Property(Action.ACCELERATOR_KEY, KeyStroke
			.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)), new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/search-and-replace.png")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/search-and-replace.png")), new MethodInvocation(this,
					"searchAndReplace"));
	public final Action goToLineAction = new GenericAction(Language.getText("editor.go-to-line"), new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
			KeyEvent.VK_G, InputEvent.CTRL_MASK)), new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/go-to-line.png")), new Property(
			"MenuItemIcon", ResourceManager.getIcon("actions/go-to-line.png")), new MethodInvocation(this, "goToLine"));

	// property "matchedText"
	private MatchedTextResolver matchedText;

	/**
	 * Returns the latest resolver reported by either search dialog, or null until one has
	 * reported.
	 */
	public MatchedTextResolver getMatchedText() {
		return matchedText;
	}

	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * The support object is created on the first registration, and listeners are kept per property
	 * name.
	 */
	public void addPropertyChangeListener(String key, PropertyChangeListener l) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(key, l);
	}

	/**
	 * Nothing to remove before any listener was added.
	 */
	public void removePropertyChangeListener(String key, PropertyChangeListener l) {
		if (propertyChangeSupport == null)
			return;
		propertyChangeSupport.removePropertyChangeListener(key, l);
	}

	private void setMatchedText(MatchedTextResolver newMatchedText) {
		// Compares by identity: the same resolver reported twice fires nothing, but an equal,
		// distinct one is still stored and passed on.
		if (matchedText != newMatchedText) {
			MatchedTextResolver oldMatchedText = matchedText;
			matchedText = newMatchedText;
			if (propertyChangeSupport != null) {
				propertyChangeSupport.firePropertyChange("matchedText", oldMatchedText, newMatchedText);
			}
		}
	}
}
