/*
 * Gives set models their shared plumbing: a lazily created, read-only view of the subclass's set,
 * and a listener list that the protected fire methods call in registration order. Subclasses keep
 * the set returned by createObjects up to date and call the fire methods after each change.
 */
package torn.omea.gui.models.sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectTransferSupport;

/**
 * Base of set models: the subclass supplies the live set (createObjects, asked once, on the first
 * read) and fires its changes.
 */
public abstract class AbstractObjectSetModel<O> extends ObjectTransferSupport implements ObjectSetModel<O>
{
  private final ObjectSpace space;
  private final List<ObjectSetListener<? super O>> listeners = new ArrayList<ObjectSetListener<? super O>>(2);
  private Set<O> objects;

  protected AbstractObjectSetModel(ObjectSpace space)
  {
    this.space = space;
  }

  public ObjectSpace getSpace()
  {
    return space;
  }

  protected abstract Set<O> createObjects();

  public Set<O> getObjects()
  {
    // Created once and then kept. The unmodifiable wrapper is a view, so later changes the
    // subclass makes to its own set show through it.
    if (objects == null) objects = Collections.unmodifiableSet(createObjects());
    return objects;
  }

  public boolean contains(Object object)
  {
    return getObjects().contains(object);
  }

  public int getObjectCount()
  {
    return getObjects().size();
  }

  public void addObjectSetListener(ObjectSetListener<? super O> l)
  {
    listeners.add(l);
  }

  public void removeObjectSetListener(ObjectSetListener<? super O> l)
  {
    listeners.remove(l);
  }

  private List<ObjectSetListener<? super O>> listeners()
  {
    // Firing iterates over this copy, so a listener may add or remove listeners during an event
    // without disturbing the loop.
    return new ArrayList<ObjectSetListener<? super O>>(listeners);
  }

  protected void fireContentChanged()
  {
    for (ObjectSetListener<? super O> l : listeners()) l.contentChanged();
  }

  protected void fireObjectInserted(O object)
  {
    for (ObjectSetListener<? super O> l : listeners()) l.objectInserted(object);
  }

  protected void fireObjectRemoved(O object)
  {
    for (ObjectSetListener<? super O> l : listeners()) l.objectRemoved(object);
  }
}
