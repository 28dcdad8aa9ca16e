/*
 * Keeps its own set of the included objects that the excluded set lacks, filled at construction
 * and rebuilt on either source's content change. Two anonymous listeners update it per object. An
 * insertion into included or a removal from excluded may add an object, and the opposite events
 * may remove one.
 */
package torn.omea.gui.models.sets;

import java.util.HashSet;
import java.util.Set;

import torn.omea.gui.models.Spaces;

/**
 * The objects of the first set that the second set does not hold, followed live.
 */
public class DifferenceSetModel<O> extends AbstractObjectSetModel<O>
{
  private final ObjectSetModel<O> included;
  private final ObjectSetModel<O> excluded;
  private final Set<O> objects = new HashSet<O>();

  public DifferenceSetModel(ObjectSetModel<O> included, ObjectSetModel<O> excluded)
  {
    super(Spaces.anything);
    this.included = included;
    this.excluded = excluded;
    included.addObjectSetListener(new ObjectSetListener<O>()
    {
      public void contentChanged()
      {
        refresh();
      }

      public void objectInserted(O object)
      {
        // Set.add returning false prevents a second insertion event for an object already held.
        if (!DifferenceSetModel.this.excluded.contains(object) && objects.add(object)) fireObjectInserted(object);
      }

      public void objectRemoved(O object)
      {
        if (objects.remove(object)) fireObjectRemoved(object);
      }
    });
    excluded.addObjectSetListener(new ObjectSetListener<O>()
    {
      public void contentChanged()
      {
        refresh();
      }

      public void objectInserted(O object)
      {
        if (objects.remove(object)) fireObjectRemoved(object);
      }

      public void objectRemoved(O object)
      {
        // An object leaving the excluded set comes back only if included still holds it.
        if (DifferenceSetModel.this.included.contains(object) && objects.add(object)) fireObjectInserted(object);
      }
    });
    useAnotherTransfers(included);
    useAnotherTransfers(excluded);
    fill();
  }

  private void fill()
  {
    objects.clear();
    for (O object : included.getObjects())
      if (!excluded.contains(object)) objects.add(object);
  }

  private void refresh()
  {
    fill();
    fireContentChanged();
  }

  protected Set<O> createObjects()
  {
    return objects;
  }

  public void startLazyLoading()
  {
    included.startLazyLoading();
    excluded.startLazyLoading();
  }

  public void resetAll()
  {
    included.resetAll();
    excluded.resetAll();
  }
}
