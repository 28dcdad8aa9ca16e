/*
 * Exposes an object list model as a Swing ListModel and turns its callbacks into Swing list
 * events. An optional changes model repaints the rows of changed objects. Both listeners are
 * registered in the constructor and stay registered until dispose removes them.
 */
package torn.omea.gui.swing;

import javax.swing.AbstractListModel;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.util.Disposable;

/**
 * A Swing list model showing an object list model; changes of the objects repaint their rows.
 */
public class SwingListModel<O> extends AbstractListModel implements ObjectListListener<O>, ObjectChangesListener<O>, Disposable
{
  private final ObjectListModel<O> list;
  private final ObjectChangesModel<O> changes;

  public SwingListModel(ObjectListModel<O> list, ObjectChangesModel<O> changes)
  {
    this.list = list;
    this.changes = changes;
    list.addObjectListListener(this);
    if (changes != null) changes.addObjectChangesListener(this);
  }

  public void dispose()
  {
    list.removeObjectListListener(this);
    if (changes != null) changes.removeObjectChangesListener(this);
  }

  public int getSize()
  {
    return list.getObjectCount();
  }

  public Object getElementAt(int index)
  {
    return list.getObject(index);
  }

  public void contentChanged(ObjectListModel<O> source)
  {
    // Reports the whole range as changed. Math.max keeps the range at 0..0 for an empty list,
    // where getSize() - 1 would be -1.
    fireContentsChanged(this, 0, Math.max(getSize() - 1, 0));
  }

  public void objectInserted(ObjectListModel<O> source, int index, O object)
  {
    fireIntervalAdded(this, index, index);
  }

  public void objectRemoved(ObjectListModel<O> source, int index, O object)
  {
    fireIntervalRemoved(this, index, index);
  }

  public void objectChanged(O object)
  {
    int index = list.getIndex(object);
    // An object that is not in the list (index -1) fires nothing.
    if (index >= 0) fireContentsChanged(this, index, index);
  }

  public void allObjectsChanged()
  {
    // An empty list fires nothing.
    if (getSize() > 0) fireContentsChanged(this, 0, getSize() - 1);
  }
}
