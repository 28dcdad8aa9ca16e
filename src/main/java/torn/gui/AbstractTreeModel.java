package torn.gui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model keeping its listeners; nodes are not edited in place.
 */
public abstract class AbstractTreeModel implements TreeModel {
    private final EventListenerList listeners = new EventListenerList();

    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }

    /**
     * Does nothing and fires no event, since nodes are not edited in place.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {}

    /** Tells the listeners that the whole tree may have changed. */
    protected void fireTreeStructureChanged() {
        // The event names only the root, so listeners treat the whole tree as new. The root is
        // read when the event fires.
        TreeModelEvent event = new TreeModelEvent(this, new Object[] { getRoot() });
        // getListeners returns an array, so a listener may remove itself while the event is being
        // sent.
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class))
            listener.treeStructureChanged(event);
    }
}
