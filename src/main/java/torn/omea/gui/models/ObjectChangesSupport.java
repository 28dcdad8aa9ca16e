/*
 * Fans object-change events out to registered listeners and drops single-object events for objects
 * outside its space. A null space lets every object through. Because it is itself a listener, it
 * can be registered on a source and relay that source's events.
 */
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.ObjectSpace;

/**
 * Keeps change listeners and passes on to them the changes of objects of its space.
 */
public class ObjectChangesSupport<O> implements ObjectChangesModel<O>, ObjectChangesListener<O>
{
  private final ObjectSpace space;
  private final List<ObjectChangesListener<? super O>> listeners = new ArrayList<ObjectChangesListener<? super O>>(2);

  public ObjectChangesSupport(ObjectSpace space)
  {
    this.space = space;
  }

  public void addObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    listeners.add(l);
  }

  public void removeObjectChangesListener(ObjectChangesListener<? super O> l)
  {
    listeners.remove(l);
  }

  public void objectChanged(O object)
  {
    if (space != null && !space.isValid(object)) return;
    // Iterating over a copy lets a listener add or remove listeners during the callback without
    // breaking the loop.
    for (ObjectChangesListener<? super O> l : new ArrayList<ObjectChangesListener<? super O>>(listeners))
      l.objectChanged(object);
  }

  public void allObjectsChanged()
  {
    for (ObjectChangesListener<? super O> l : new ArrayList<ObjectChangesListener<? super O>>(listeners))
      l.allObjectsChanged();
  }
}
