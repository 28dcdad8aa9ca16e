/*
 * Shows each non-hidden child of a preferences node as a tab, and edits one node at a time in the
 * scratchpad copy. A parallel list keeps the tab order and node names. Switching tabs calls
 * setEditedNode, which stops the current node editor and starts one for the new node; a veto
 * reverts the selection. Each tab starts with an empty placeholder panel, which is replaced by a
 * node editor's pane when that node is edited.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.ComponentStyle;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.AbstractPreferencesEditor;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.UI;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class TabBasedPreferencesEditor extends AbstractPreferencesEditor 
{
	private static final long serialVersionUID = 3071498755043775470L;
	
	private Preferences currentNode = null;
	private PreferencesNodeEditor currentEditor = null;
	protected JTabbedPane tabbedPane;
	/**
	 * Holds node names in tab order, so a list index equals a tab index. Only non-hidden children
	 * are added.
	 */
	private ArrayList<String> tabs = new ArrayList<String>();

	public TabBasedPreferencesEditor(Preferences preferences,
									 PreferencesNodeEditorFactory nodeEditorFactory)
	{
		super(preferences,nodeEditorFactory);
		setupPane(preferences.getMetaData());
	}

	protected void setupPane(NodeDescription root)
	{
		setLayout(new BorderLayout());
		tabbedPane = createTabbedPane(root);
		Component buttonPane = createButtonPane();
		add(tabbedPane,BorderLayout.CENTER);
		add(buttonPane,BorderLayout.SOUTH);
		try
		{
			// Opens the first tab's node when there is at least one tab. If there are none,
			// nothing is edited.
			if (tabs.size() > 0)
				setEditedNode('/'+tabs.get(0));
		}
		catch (VetoException ex)
		{
			// not possible
			throw new IllegalStateException();
		}
	}

	protected int getTabIndexForNode(String name) 
	{
		return tabs.indexOf(name);
	}

	protected String getNodeAtTabIndex(int index)
	{
		return tabs.get(index);
	}

	protected JTabbedPane createTabbedPane(NodeDescription root)
	{
		final JTabbedPane tabbedPane = new JTabbedPane();
		int n = root.getNodeCount();
		for (int i=0; i<n; i++)
		{
			NodeDescription child = root.getNode(i);
			String hidden = child.getProperty("hidden");
			// Only a "yes" value, in any letter case, hides a child. Any other value, or none,
			// shows it.
			if (!"yes".equalsIgnoreCase(hidden))
			{
				String title = child.getProperty("ui-name");
				// The tab title falls back from "ui-name" to "short-description" and is localized
				// under the "prefs." prefix.
				if (title == null)
					title = child.getProperty("short-description");
				String icon = child.getProperty("icon");
				if (icon != null)
					tabbedPane.addTab(Language.getText("prefs."+title),ResourceManager.getIcon(icon),new JPanel());
				else
					tabbedPane.addTab(Language.getText("prefs."+title),new JPanel());
				tabs.add(child.getName());
			}
		}
		tabbedPane.addChangeListener(new ChangeListener() {
			// The index starts at 0 to match the first tab, which setupPane opens.
			int lastSelectedIndex = 0;
			public void stateChanged(ChangeEvent e)
			{
				int index = tabbedPane.getSelectedIndex();
				if (index != lastSelectedIndex) {
					try {
						// The index is recorded only on success. After a veto, restoring the old
						// tab fires this listener again, but the index then equals
						// lastSelectedIndex, so the listener does nothing.
						setEditedNode('/'+getNodeAtTabIndex(index));
						lastSelectedIndex = index;
					}
					catch (VetoException ex) {
						tabbedPane.setSelectedIndex(lastSelectedIndex);
					}
				}
			}
		});

		maybeApplyStyle(tabbedPane,"style.nodeTabs");
		return tabbedPane;
	}

	void maybeApplyStyle(Component c, String styleResourceID) 
	{
		ComponentStyle style;
		// The style is applied only when a style resource exists for the given id.
		if (styleResourceID != null && (style = UI.getPreferences().getComponentStyle(styleResourceID)) != null)
			style.setupComponent(c);
	}

	public void setEditedNode(String path) throws VetoException 
	{
		// The path is resolved in the scratchpad's preferences, so the editor works on the scratch
		// copy and not on the live node.
		Preferences node = null;
		if (path != null)
			node = getScratchpad().getScratchPreferences().node(path);
		// first, ensure the node is one of acceptable
		int index = getTabIndexForNode(node.getName());
		// The check uses the node's name alone. Names with no tab, including hidden children,
		// raise IllegalArgumentException.
		if (index == -1)
			throw new IllegalArgumentException("The node is not accessible");
		// Choosing the current node again does nothing. Otherwise the old editor is stopped before
		// the new one starts, and a VetoException from this block goes to the caller, which is how
		// the tab listener reverts a switch.
		if (currentNode != node)
		{
			if (currentEditor != null)
				currentEditor.stopEditing();
			currentEditor = getNodeEditor(node);
			if (currentEditor != null) 
			{
				currentEditor.startEditing(node);
				// If no node editor exists for the node, the tab keeps the component it already
				// had.
				tabbedPane.setComponentAt(index,currentEditor.getPane());
			}
			currentNode = node;
			tabbedPane.setSelectedIndex(index);
		}
	}

	public String getEditedNode() 
	{
		return currentNode == null ? null : currentNode.getPath();
	}

	protected PreferencesNodeEditor getActiveNodeEditor() 
	{
		return currentEditor;
	}


}
