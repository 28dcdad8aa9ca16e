/*
 * Copies the accepted objects of the source into its own set and keeps that set current from the
 * source's events. An insertion is tested with isAccepted, and a removal just drops the object. A
 * whole-content change reapplies the test to every source object.
 */
package torn.omea.gui.models.sets;

import java.util.HashSet;
import java.util.Set;

import torn.omea.gui.ObjectSpace;

/**
 * The objects of the source set that isAccepted lets through, followed live.
 */
public abstract class FilteredSetModel<O> extends AbstractObjectSetModel<O> implements ObjectSetListener<O>
{
  private final ObjectSetModel<O> source;
  private final Set<O> objects = new HashSet<O>();

  public FilteredSetModel(ObjectSpace space, ObjectSetModel<O> source)
  {
    super(space);
    this.source = source;
    source.addObjectSetListener(this);
    useAnotherTransfers(source);
    for (O object : source.getObjects())
      if (isAccepted(object)) objects.add(object);
  }

  protected abstract boolean isAccepted(O object);

  protected Set<O> createObjects()
  {
    return objects;
  }

  public void startLazyLoading()
  {
    source.startLazyLoading();
  }

  public void resetAll()
  {
    source.resetAll();
  }

  public void contentChanged()
  {
    objects.clear();
    for (O object : source.getObjects())
      if (isAccepted(object)) objects.add(object);
    fireContentChanged();
  }

  public void objectInserted(O object)
  {
    if (isAccepted(object) && objects.add(object)) fireObjectInserted(object);
  }

  public void objectRemoved(O object)
  {
    if (objects.remove(object)) fireObjectRemoved(object);
  }
}
