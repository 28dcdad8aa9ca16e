package torn.omea.gui.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Keeps the Swing tree model listeners and fires their events.
 */
public abstract class AbstractSwingTreeModel implements TreeModel
{
  private final EventListenerList listeners = new EventListenerList();

  public void addTreeModelListener(TreeModelListener l)
  {
    listeners.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    listeners.remove(TreeModelListener.class, l);
  }

  /**
   * Nodes are objects shown, not edited, through the tree, so an edited value is not stored.
   */
  public void valueForPathChanged(TreePath path, Object newValue)
  {
  }

  /**
   * Lets one loop deliver all four kinds of event.
   */
  private interface Delivery
  {
    void deliver(TreeModelListener l, TreeModelEvent e);
  }

  private void fire(TreeModelEvent e, Delivery delivery)
  {
    TreeModelListener[] all = listeners.getListeners(TreeModelListener.class);
    // Listeners are told in reverse order of adding, as in Swing's own models.
    for (int i = all.length - 1; i >= 0; i--) delivery.deliver(all[i], e);
  }

  protected void fireStructureChanged()
  {
    // A path of the root alone marks the whole tree as restructured.
    fire(new TreeModelEvent(this, new Object[] {getRoot()}), TreeModelListener::treeStructureChanged);
  }

  /** A null path (a parent not reachable from the root) is not shown, so nothing is fired. */
  protected void fireNodesInserted(TreePath parent, int[] indices, Object[] children)
  {
    if (parent != null) fire(new TreeModelEvent(this, parent, indices, children), TreeModelListener::treeNodesInserted);
  }

  protected void fireNodesRemoved(TreePath parent, int[] indices, Object[] children)
  {
    // Same null rule as for insertion.
    if (parent != null) fire(new TreeModelEvent(this, parent, indices, children), TreeModelListener::treeNodesRemoved);
  }

  protected void fireNodesChanged(TreePath parent, int[] indices, Object[] children)
  {
    // Same null rule as for insertion.
    if (parent != null) fire(new TreeModelEvent(this, parent, indices, children), TreeModelListener::treeNodesChanged);
  }
}
