package torn.omea.gui.models.trees;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A tree of objects under the hidden node ROOT, reporting its changes to tree listeners.
 */
public interface ObjectTreeModel extends ObjectTransferModel
{
  /**
   * A shared marker to be compared with ==. Its toString only gives it a readable name.
   */
  Object ROOT = new Object()
  {
    public String toString()
    {
      return "ROOT";
    }
  };

  boolean isLeaf(Object node);

  int getChildCount(Object parent);

  Object getChild(Object parent, int index);

  /** The index of the child under the parent, or -1. */
  int getChildIndex(Object parent, Object child);

  /** The parent of the node; null for ROOT and for nodes not in the tree. */
  Object getParent(Object child);

  void addObjectTreeListener(ObjectTreeListener l);

  void removeObjectTreeListener(ObjectTreeListener l);
}
