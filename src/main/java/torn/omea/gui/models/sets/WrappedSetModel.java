package torn.omea.gui.models.sets;

import java.util.Set;

import torn.omea.gui.ObjectSpace;

/**
 * Shows a given set as a set model; the set is not watched for changes.
 */
public class WrappedSetModel<O> extends AbstractObjectSetModel<O>
{
  private final Set<O> objects;

  public WrappedSetModel(ObjectSpace space, Set<O> objects)
  {
    super(space);
    // The given set is kept, not copied. Outside changes show only after resetAll fires
    // contentChanged.
    this.objects = objects;
  }

  protected Set<O> createObjects()
  {
    return objects;
  }

  public void startLazyLoading()
  {
  }

  public void resetAll()
  {
    fireContentChanged();
  }
}
