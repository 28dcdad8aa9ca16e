/*
 * Delivers tree events to a snapshot of the registered listeners. Each fire method takes the
 * snapshot and sets concurrentModificationLock through lock, then calls every listener. Its
 * finally block resets the field with DebugUtils.concurrentModificationUnlock, so the field is
 * reset even when a listener throws.
 */
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.utils.DebugUtils;

/**
 * Keeps the tree listeners. While an event is delivered, concurrentModificationLock is held, so a
 * subclass can refuse changes made from inside a listener; ignoreFire silences the events.
 */
public abstract class AbstractObjectTreeModel extends ObjectTransferSupport implements ObjectTreeModel
{
  private final List<ObjectTreeListener> listeners = new ArrayList<ObjectTreeListener>(2);
  protected boolean ignoreFire = false;
  protected Object concurrentModificationLock = null;

  public void addObjectTreeListener(ObjectTreeListener l)
  {
    listeners.add(l);
  }

  public void removeObjectTreeListener(ObjectTreeListener l)
  {
    listeners.remove(l);
  }

  private ObjectTreeListener[] lock()
  {
    // With ignoreFire set, no listener is called, but the caller's finally block still runs.
    if (ignoreFire) return new ObjectTreeListener[0];
    concurrentModificationLock = DebugUtils.concurrentModificationLock();
    // Listeners receive a copied array, so one may add or remove listeners while being notified.
    return listeners.toArray(new ObjectTreeListener[listeners.size()]);
  }

  protected void fireContentChanged()
  {
    try
    {
      for (ObjectTreeListener l : lock()) l.contentChanged();
    }
    finally
    {
      concurrentModificationLock = DebugUtils.concurrentModificationUnlock();
    }
  }

  protected void fireObjectInserted(Object parent, int index, Object object)
  {
    try
    {
      for (ObjectTreeListener l : lock()) l.objectInserted(parent, index, object);
    }
    finally
    {
      concurrentModificationLock = DebugUtils.concurrentModificationUnlock();
    }
  }

  protected void fireObjectRemoved(Object parent, int index, Object object)
  {
    try
    {
      for (ObjectTreeListener l : lock()) l.objectRemoved(parent, index, object);
    }
    finally
    {
      concurrentModificationLock = DebugUtils.concurrentModificationUnlock();
    }
  }
}
