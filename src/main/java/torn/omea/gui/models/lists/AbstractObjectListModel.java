/*
 * Base for list models: keeps list listeners and offers fire methods that subclasses call after
 * changing their content, with the model itself as the source. Transfer state comes from
 * ObjectTransferSupport.
 */
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.models.ObjectTransferSupport;

abstract class AbstractObjectListModel<O> extends ObjectTransferSupport implements ObjectListModel<O>
{
  private final List<ObjectListListener<O>> listeners = new ArrayList<ObjectListListener<O>>(2);

  public void addObjectListListener(ObjectListListener<O> l)
  {
    listeners.add(l);
  }

  public void removeObjectListListener(ObjectListListener<O> l)
  {
    listeners.remove(l);
  }

  private List<ObjectListListener<O>> listeners()
  {
    // Notifying over a copy lets listeners unregister while they are being notified.
    return new ArrayList<ObjectListListener<O>>(listeners);
  }

  protected void fireContentChanged()
  {
    for (ObjectListListener<O> l : listeners()) l.contentChanged(this);
  }

  protected void fireObjectInserted(int index, O object)
  {
    for (ObjectListListener<O> l : listeners()) l.objectInserted(this, index, object);
  }

  protected void fireObjectRemoved(int index, O object)
  {
    for (ObjectListListener<O> l : listeners()) l.objectRemoved(this, index, object);
  }
}
