/*
 * Keeps a JTree and the selector's selection in step; the tree's nodes are the objects of an
 * object tree model. A selected path maps to its last node, with the model's ROOT marker skipped,
 * and an object maps back to a path through SwingModels.getTreePath. An object counts as shown
 * only when it has a parent that lists it as a child, and that check also runs before a path is
 * built for selecting or scrolling. A tree listener reselects in the control after a full content
 * change, and after any insertion while something is selected.
 */
package torn.omea.gui.selectors;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

public class TreeSelector<O> extends ControlSelector<O>
{
  private final ObjectTreeModel mapper;

  public TreeSelector(JTree control, JComponent pane, ObjectTreeModel tree, ObjectSetModel<O> selectable)
  {
    super(control, pane, selectable);
    this.mapper = tree;
    tree.addObjectTreeListener(new ObjectTreeListener()
    {
      public void contentChanged()
      {
        syncControl();
      }

      public void objectInserted(Object parent, int index, Object object)
      {
        // Unlike the flat selector, which checks the inserted object itself, this resyncs on any
        // insertion while the selection is not empty.
        if (getSelectedItemCount() > 0) syncControl();
      }

      public void objectRemoved(Object parent, int index, Object object)
      {
      }
    });
  }

  public JTree getControl()
  {
    return (JTree) control;
  }

  public ObjectTreeModel getMapper()
  {
    return mapper;
  }

  void installControlListener()
  {
    // There is no adjusting check here, so every tree selection event is passed on. Events fired
    // during selectInControl are dropped by the adjusting flag.
    getControl().getSelectionModel().addTreeSelectionListener(e -> controlSelectionChanged());
  }

  Collection<O> selectedInControl()
  {
    List<O> selected = new ArrayList<O>();
    TreePath[] paths = getControl().getSelectionPaths();
    if (paths != null)
      for (TreePath path : paths)
        if (path.getLastPathComponent() != ObjectTreeModel.ROOT) selected.add((O) path.getLastPathComponent());
    return selected;
  }

  boolean isShown(O object)
  {
    Object parent = mapper.getParent(object);
    // An object with no parent is not shown. The child index check also rejects an object whose
    // parent no longer lists it.
    return parent != null && mapper.getChildIndex(parent, object) >= 0;
  }

  void selectInControl(Collection<O> objects)
  {
    List<TreePath> paths = new ArrayList<TreePath>();
    for (O object : objects)
    {
      TreePath path = isShown(object) ? SwingModels.getTreePath(mapper, object) : null;
      if (path != null) paths.add(path);
    }
    // Replaces the whole tree selection in one call; an empty array clears it.
    getControl().setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
  }

  O objectAt(Point point)
  {
    TreePath path = getControl().getPathForLocation(point.x, point.y);
    Object object = path == null ? null : path.getLastPathComponent();
    // A point on no row, or on the root, gives null.
    return object == ObjectTreeModel.ROOT ? null : (O) object;
  }

  void setControlMultiple(boolean multiple)
  {
    // Multiple selection allows any set of paths; otherwise one path at a time.
    getControl().getSelectionModel().setSelectionMode(multiple ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  protected void scrollToSelectedItem(O item)
  {
    TreePath path = isShown(item) ? SwingModels.getTreePath(mapper, item) : null;
    if (path != null) getControl().scrollPathToVisible(path);
  }
}
