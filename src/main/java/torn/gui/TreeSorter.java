package torn.gui;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Shows another tree model with the children of each node sorted by their text.
 */
public class TreeSorter extends AbstractTreeModel implements TreeModelListener {
    private final TreeModel model;
    private final Map<Object, Object[]> sorted = new HashMap<Object, Object[]>();
    private final Comparator<Object> order = new Comparator<Object>() {
        final Collator collator = Collator.getInstance();

        public int compare(Object a, Object b) {
            return collator.compare(String.valueOf(a), String.valueOf(b));
        }
    };

    public TreeSorter(TreeModel model) {
        this.model = model;
        model.addTreeModelListener(this);
    }

    private Object[] children(Object parent) {
        Object[] children = sorted.get(parent);
        if (children == null) {
            children = new Object[model.getChildCount(parent)];
            for (int i = 0; i < children.length; i++)
                children[i] = model.getChild(parent, i);
            Arrays.sort(children, order);
            sorted.put(parent, children);
        }
        return children;
    }

    public Object getRoot() {
        return model.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return children(parent)[index];
    }

    public int getChildCount(Object parent) {
        return children(parent).length;
    }

    public boolean isLeaf(Object node) {
        return model.isLeaf(node);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return Arrays.asList(children(parent)).indexOf(child);
    }

    private void changed() {
        sorted.clear();
        fireTreeStructureChanged();
    }

    public void treeNodesChanged(TreeModelEvent e) {
        changed();
    }

    public void treeNodesInserted(TreeModelEvent e) {
        changed();
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        changed();
    }

    public void treeStructureChanged(TreeModelEvent e) {
        changed();
    }
}
