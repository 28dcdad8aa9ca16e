package torn.omea.gui.functions;

import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * Whether the object belongs to the set; an object entering or leaving the set changes.
 */
public class AffinityFeature<O> extends DynamicFunction<O, Boolean> implements ObjectSetListener<O>
{
  private final ObjectSetModel<O> set;

  public AffinityFeature(ObjectSetModel<O> set)
  {
    this.set = set;
    // The set holds this listener from construction on.
    set.addObjectSetListener(this);
    // Transfer state follows the set's, so a waiting set shows as waiting here.
    useAnotherTransfers(set);
  }

  public Boolean getResult(O object)
  {
    return set.contains(object);
  }

  public void contentChanged()
  {
    allObjectsChanged();
  }

  public void objectInserted(O object)
  {
    objectChanged(object);
  }

  public void objectRemoved(O object)
  {
    objectChanged(object);
  }
}
