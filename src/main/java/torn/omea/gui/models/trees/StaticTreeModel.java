/*
 * Holds the tree in two maps, child to parent and parent to its ordered child list, and fires an
 * event for each structural change. Nodes enter through addChild at their sorted place and leave
 * through remove together with their subtrees. objectChanged re-sorts a single node among its
 * siblings, and allObjectsChanged re-sorts every list and fires one whole-content change.
 */
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.gui.models.ObjectChangesListener;

/**
 * A tree built by its owner; each node's children are kept sorted by the comparator, and a node
 * reported changed is moved to its new place.
 */
public class StaticTreeModel extends AbstractObjectTreeModel implements ObjectChangesListener<Object>
{
  private final Comparator comparator;
  /**
   * Serves as the membership test for nodes: addChild puts the child here, and remove takes it
   * out.
   */
  private final Map<Object, Object> parents = new HashMap<Object, Object>();
  private final Map<Object, List<Object>> children = new HashMap<Object, List<Object>>();

  public StaticTreeModel(Comparator comparator)
  {
    this.comparator = comparator;
  }

  private List<Object> children(Object parent)
  {
    List<Object> list = children.get(parent);
    return list != null ? list : Collections.emptyList();
  }

  private int place(List<Object> siblings, Object child)
  {
    int index = 0;
    while (index < siblings.size() && comparator.compare(siblings.get(index), child) <= 0) index++;
    return index;
  }

  public void addChild(Object parent, Object child)
  {
    // A node already in the tree is not added again or moved.
    if (parents.containsKey(child)) return;
    List<Object> siblings = children.get(parent);
    if (siblings == null) children.put(parent, siblings = new ArrayList<Object>());
    int index = place(siblings, child);
    siblings.add(index, child);
    parents.put(child, parent);
    fireObjectInserted(parent, index, child);
  }

  /**
   * Removes the node with all its descendants.
   */
  public void remove(Object object)
  {
    Object parent = parents.get(object);
    if (parent == null) return;
    // Children are removed first, so each removal event reports an index that is valid at that
    // moment. The list is copied because the recursive calls shrink it.
    for (Object child : new ArrayList<Object>(children(object))) remove(child);
    List<Object> siblings = children.get(parent);
    int index = siblings.indexOf(object);
    siblings.remove(index);
    parents.remove(object);
    children.remove(object);
    fireObjectRemoved(parent, index, object);
  }

  public boolean isLeaf(Object node)
  {
    return node != ROOT && children(node).isEmpty();
  }

  public int getChildCount(Object parent)
  {
    return children(parent).size();
  }

  public Object getChild(Object parent, int index)
  {
    return children(parent).get(index);
  }

  public int getChildIndex(Object parent, Object child)
  {
    return children(parent).indexOf(child);
  }

  public Object getParent(Object child)
  {
    return parents.get(child);
  }

  public void objectChanged(Object object)
  {
    Object parent = parents.get(object);
    if (parent == null) return;
    List<Object> siblings = children.get(parent);
    int index = siblings.indexOf(object);
    siblings.remove(index);
    // The new place is found among the siblings without the node, which matches the indices
    // listeners see after the removal event. For example, [a, b, c] with b now sorting last gives
    // a removal at 1 and an insertion at 2.
    int newIndex = place(siblings, object);
    if (newIndex == index)
    {
      siblings.add(index, object);
      return;
    }
    fireObjectRemoved(parent, index, object);
    siblings.add(newIndex, object);
    fireObjectInserted(parent, newIndex, object);
  }

  public void allObjectsChanged()
  {
    for (List<Object> siblings : children.values()) Collections.sort(siblings, comparator);
    fireContentChanged();
  }
}
