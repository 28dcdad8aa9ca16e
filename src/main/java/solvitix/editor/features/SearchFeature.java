/*
 * Provides find, search-and-replace, find-next and go-to-line for one text component. Each dialog
 * is created lazily on first use, packed, centred and then reused by this instance only. The find
 * and replace dialogs are seeded with the component's current selection. Their "matchedText"
 * changes are forwarded into this object's own "matchedText" property. findNext repeats the search
 * of whichever of those two dialogs was opened last. Four public actions expose the operations.
 */
package solvitix.editor.features;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.search.FindTextPane;
import torn.editor.search.MatchedTextResolver;
import torn.editor.search.Search;
import torn.editor.search.SearchAndReplacePane;
import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Installs search support for a text component. Note, that dialogs are local to specific text component.
 * 
 * @see Search
 */
public class SearchFeature implements MultiLanguageFeature
{
	private final JTextComponent textComponent;

	public SearchFeature(final JTextComponent textComponent)
	{
		this.textComponent = textComponent;
	}

	private JDialog findTextDialog = null;

	/**
	 * initialFilter comes from getSelectedText, which is null when nothing is selected. The
	 * component's window must be a Frame or absent, or the cast below fails.
	 */
	private JDialog getFindTextDialog(final String initialFilter)
	{
		if (findTextDialog == null)
		{
			findTextDialog = Search.createFindTextDialog((Frame) SwingUtilities.windowForComponent(textComponent),
			        Language.getText("editor.find-text-dialog"), textComponent, true); //$NON-NLS-1$

			final FindTextPane findTextPane = (FindTextPane) findTextDialog.getContentPane();

			if (initialFilter != null)
				findTextPane.setSearchText(initialFilter);
			// Forwarding lets listeners of this feature see matches from either dialog without
			// knowing which one produced them.
			findTextPane.addPropertyChangeListener("matchedText", new PropertyChangeListener() //$NON-NLS-1$
			{
				public void propertyChange(final PropertyChangeEvent e)
				{
					setMatchedText(findTextPane.getMatchedText());
				}
			});

			Search.installUseSelectedTextFeature((JComponent) findTextDialog.getContentPane(), textComponent);

			findTextDialog.pack();
			GUIUtils.centerOnScreen(findTextDialog); // must be after pack()
		}
		else if (initialFilter != null)
			((FindTextPane) findTextDialog.getContentPane()).setSearchText(initialFilter);

		return findTextDialog;
	}

	private JDialog searchAndReplaceDialog = null;

	/**
	 * Same lazy pattern as the find dialog. On first creation, though, setSearchText is called
	 * even when initialFilter is null.
	 */
	private JDialog getSearchAndReplaceDialog(final String initialFilter)
	{
		if (searchAndReplaceDialog == null)
		{
			searchAndReplaceDialog = Search.createSearchAndReplaceDialog((Frame) SwingUtilities
			        .windowForComponent(textComponent), Language.getText("editor.search-and-replace-dialog"), //$NON-NLS-1$
			        textComponent, true);

			final SearchAndReplacePane searchAndReplacePane = (SearchAndReplacePane) searchAndReplaceDialog
			        .getContentPane();

			searchAndReplacePane.setSearchText(initialFilter);
			searchAndReplacePane.addPropertyChangeListener("matchedText", new PropertyChangeListener() //$NON-NLS-1$
			{
				public void propertyChange(final PropertyChangeEvent e)
				{
					setMatchedText(searchAndReplacePane.getMatchedText());
				}
			});

			Search.installUseSelectedTextFeature((JComponent) searchAndReplaceDialog.getContentPane(), textComponent);

			searchAndReplaceDialog.pack();
			GUIUtils.centerOnScreen(searchAndReplaceDialog); // must be after pack()
		}
		else if (initialFilter != null)
			((SearchAndReplacePane) searchAndReplaceDialog.getContentPane()).setSearchText(initialFilter);

		return searchAndReplaceDialog;
	}

	/**
	 * Records which dialog findNext repeats. The last of findText or searchAndReplace to run sets
	 * it, and it defaults to the find dialog.
	 */
	private boolean searchNextChoosesFindText = true;

	public void findText()
	{
		searchNextChoosesFindText = true;
		getFindTextDialog(textComponent.getSelectedText()).setVisible(true);
	}

	public void searchAndReplace()
	{
		searchNextChoosesFindText = false;
		getSearchAndReplaceDialog(textComponent.getSelectedText()).setVisible(true);
	}

	/**
	 * Does nothing if the chosen dialog has never been opened, even when the other one exists.
	 */
	public void findNext()
	{
		if (searchNextChoosesFindText)
		{
			if (findTextDialog != null)
				((FindTextPane) findTextDialog.getContentPane()).repeatSearch();
		}
		else
		{
			if (searchAndReplaceDialog != null)
				((SearchAndReplacePane) searchAndReplaceDialog.getContentPane()).repeatSearch();
		}
	}

	private JDialog goToLineDialog = null;

	/**
	 * Unlike the search dialogs, this one takes no initial text.
	 */
	private JDialog getGoToLineDialog()
	{
		if (goToLineDialog == null)
		{
			goToLineDialog = Search.createGoToLineDialog((Frame) SwingUtilities.windowForComponent(textComponent),
			        Language.getText("editor.go-to-line-dialog"), textComponent); //$NON-NLS-1$
			goToLineDialog.pack();
			GUIUtils.centerOnScreen(goToLineDialog); // must be after pack()
		}

		return goToLineDialog;
	}

	public void goToLine()
	{
		getGoToLineDialog().setVisible(true);
	}

	// ///// Actions ///////////

	public final Action findTextAction = new PreferencedGenericAction("editor.find-text", //$NON-NLS-1$
	        new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-text.png")), //$NON-NLS-1$
	        new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-text.png")), //$NON-NLS-1$ //$NON-NLS-2$
	        new MethodInvocation(this, "findText")); //$NON-NLS-1$

	/**
	 * The string names the method run on this object, so it must follow findNext if that method is
	 * renamed. The same holds for the other actions.
	 */
	public final Action findNextAction = new PreferencedGenericAction("editor.find-next", //$NON-NLS-1$
	        new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-next.png")), //$NON-NLS-1$
	        new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-next.png")), //$NON-NLS-1$ //$NON-NLS-2$
	        new MethodInvocation(this, "findNext")); //$NON-NLS-1$

	public final Action searchAndReplaceAction = new PreferencedGenericAction("editor.search-and-replace", //$NON-NLS-1$
	        new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/search-and-replace.png")), //$NON-NLS-1$
	        new Property("MenuItemIcon", ResourceManager.getIcon("actions/search-and-replace.png")), //$NON-NLS-1$ //$NON-NLS-2$
	        new MethodInvocation(this, "searchAndReplace")); //$NON-NLS-1$

	public final Action goToLineAction = new PreferencedGenericAction("editor.go-to-line", //$NON-NLS-1$
	        new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/go-to-line.png")), //$NON-NLS-1$
	        new Property("MenuItemIcon", ResourceManager.getIcon("actions/go-to-line.png")), //$NON-NLS-1$ //$NON-NLS-2$
	        new MethodInvocation(this, "goToLine")); //$NON-NLS-1$

	// ///// matched text //////////

	private MatchedTextResolver matchedText;

	/**
	 * Created on the first listener registration. Removal before that is a no-op, and
	 * setMatchedText skips firing while it is null.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public MatchedTextResolver getMatchedText()
	{
		return matchedText;
	}

	public void addPropertyChangeListener(final String key, final PropertyChangeListener l)
	{
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(key, l);
	}

	public void removePropertyChangeListener(final String key, final PropertyChangeListener l)
	{
		if (propertyChangeSupport == null)
			return;
		propertyChangeSupport.removePropertyChangeListener(key, l);
	}

	/**
	 * Compares by reference and fires "matchedText" with old and new values only when the resolver
	 * object actually changes.
	 */
	private void setMatchedText(final MatchedTextResolver newMatchedText)
	{
		if (matchedText != newMatchedText)
		{
			final MatchedTextResolver oldMatchedText = matchedText;
			matchedText = newMatchedText;
			if (propertyChangeSupport != null)
				propertyChangeSupport.firePropertyChange("matchedText", oldMatchedText, newMatchedText); //$NON-NLS-1$
		}
	}
}
