/*
 * Shows the tree of the nodes of getScratchpad().getScratchPreferences() beside the editor of the
 * selected node. The tree is built once in the constructor from each node's description, and
 * children whose hidden property is yes are left out with their whole subtree. A selection stops
 * the current node editor and starts the one getNodeEditor gives for the new node, or shows an
 * empty panel when there is none.
 */
package torn.prefs.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;

/**
 * Preferences editor showing the tree of the nodes (less those whose "hidden" property is "yes")
 * beside the editor of the selected node.
 */
public class TreeBasedPreferencesEditor extends AbstractPreferencesEditor {

    protected final JTree tree;
    private final JScrollPane editorPane = new JScrollPane();
    private PreferencesNodeEditor currentEditor;

    public TreeBasedPreferencesEditor(Preferences preferences, PreferencesNodeEditorFactory nodeEditorFactory) {
        super(preferences, nodeEditorFactory);
        tree = new JTree(createTreeNode(getScratchpad().getScratchPreferences()));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // A deselection leaves a null lead path, and the current editor then stays open.
                if (e.getNewLeadSelectionPath() != null)
                    edit((Preferences) ((DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject());
            }
        });
        // getRowCount grows as rows expand, so the loop also reaches nested levels and opens the
        // whole tree.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);

        setLayout(new BorderLayout());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), editorPane);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        add(createButtonPane(), BorderLayout.SOUTH);
        // Row 0 is the first visible node because the root is hidden; selecting it fires the
        // listener and opens that node's editor at once.
        tree.setSelectionRow(0);
    }

    private static DefaultMutableTreeNode createTreeNode(final Preferences node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node) {
            public String toString() {
                return node.getName();
            }
        };
        NodeDescription description = node.getMetaData();
        for (int i = 0; i < description.getNodeCount(); i++) {
            NodeDescription child = description.getNode(i);
            // A child is shown unless its hidden property is yes in any letter case; a null or any
            // other value keeps it.
            if (!"yes".equalsIgnoreCase(child.getProperty("hidden")))
                treeNode.add(createTreeNode(node.node(child.getName())));
        }
        return treeNode;
    }

    private void edit(Preferences node) {
        if (currentEditor != null)
            currentEditor.stopEditing();
        currentEditor = getNodeEditor(node);
        if (currentEditor != null) {
            currentEditor.startEditing(node);
            editorPane.setViewportView(currentEditor.getPane());
        } else
            editorPane.setViewportView(new JPanel());
    }
}
