/*
 * Maps each source object to the function's result and keeps the distinct results as the set,
 * counting how many source objects lead to each one. Source set events and function change events
 * go through check, which moves one source object from its old result to its new one. It fires
 * only when a result's count leaves or reaches zero, and whole-content changes rebuild both maps
 * through refresh.
 */
package torn.omea.gui.models.sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * The results of the function for the objects of the source set (those within the space),
 * followed live; a result leaves the set when no source object gives it any more.
 */
public class AccessedSetModel<O> extends AbstractObjectSetModel<O> implements ObjectSetListener<Object>, ObjectChangesListener<Object>
{
  private final ObjectSetModel source;
  private final ObjectFunctionModel function;
  private final Map<Object, O> sourceToTarget = new HashMap<Object, O>();
  /**
   * The one-element array is a mutable counter, changed in place without putting the key again.
   */
  private final Map<O, int[]> targetToCount = new HashMap<O, int[]>();

  public AccessedSetModel(ObjectSetModel source, ObjectFunctionModel function, ObjectSpace space)
  {
    super(space);
    this.source = source;
    this.function = function;
    source.addObjectSetListener(this);
    function.addObjectChangesListener(this);
    useAnotherTransfers(source);
    useAnotherTransfers(function);
    // Filled without firing, since no listener can be registered yet.
    for (Object object : source.getObjects()) check(object, true, false);
  }

  protected Set<O> createObjects()
  {
    // The key set is a live view, so the shown set follows the counts without copying.
    return targetToCount.keySet();
  }

  private void check(Object object, boolean present, boolean fire)
  {
    O target = null;
    if (present)
    {
      try
      {
        Object result = function.getResult(object);
        // A result outside the space, or an unavailable one, counts as no result and drops any
        // earlier mapping for the object.
        if (getSpace().isValid(result)) target = (O) result;
      }
      catch (ResultUnavailableException e)
      {
        // checked again when the function reports the object changed
      }
    }
    O old = sourceToTarget.get(object);
    if (old == null ? target == null : old.equals(target)) return;
    if (old != null)
    {
      sourceToTarget.remove(object);
      // Example: source objects a and b both give X, so the count is 2. When a's result changes,
      // the count drops to 1 and nothing is fired. When b's result also changes, the count reaches
      // 0 and X's removal is fired.
      if (--targetToCount.get(old)[0] == 0)
      {
        targetToCount.remove(old);
        if (fire) fireObjectRemoved(old);
      }
    }
    if (target != null)
    {
      sourceToTarget.put(object, target);
      int[] count = targetToCount.get(target);
      if (count != null) count[0]++;
      else
      {
        targetToCount.put(target, new int[] {1});
        if (fire) fireObjectInserted(target);
      }
    }
  }

  private void refresh()
  {
    sourceToTarget.clear();
    targetToCount.clear();
    for (Object object : source.getObjects()) check(object, true, false);
    fireContentChanged();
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
    refresh();
  }

  public void objectInserted(Object object)
  {
    check(object, true, true);
  }

  public void objectRemoved(Object object)
  {
    check(object, false, true);
  }

  public void objectChanged(Object object)
  {
    // A function change may concern an object the source no longer holds, and such an object is
    // checked as absent.
    check(object, source.contains(object), true);
  }

  public void allObjectsChanged()
  {
    refresh();
  }
}
