package torn.omea.gui.models;

import java.util.HashMap;
import java.util.Map;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * Maps the value of a function to the object of a set having it, kept in step with the set and
 * the function. Objects whose value is unavailable or outside the value space are not indexed.
 */
public class UniqueIndex<O, V> implements ObjectSetListener<O>, ObjectChangesListener<O>
{
  /**
   * Each object with a valid value is held here and in valueToObject; the two maps change
   * together.
   */
  private final ObjectSetModel<O> set;
  private final ObjectFunctionModel<O, V> function;
  private final ObjectSpace valueSpace;
  private final Map<O, V> objectToValue = new HashMap<O, V>();
  private final Map<V, O> valueToObject = new HashMap<V, O>();

  public UniqueIndex(ObjectSetModel<O> set, ObjectFunctionModel<O, V> function, ObjectSpace valueSpace)
  {
    this.set = set;
    this.function = function;
    this.valueSpace = valueSpace;
    set.addObjectSetListener(this);
    function.addObjectChangesListener(this);
    // Listeners are registered before the first fill, so no change reported after construction is
    // missed.
    rebuild();
  }

  /**
   * Null when no indexed object has the value; with duplicate values the object added last wins.
   */
  public O getObjectForValue(V value)
  {
    return valueToObject.get(value);
  }

  private void rebuild()
  {
    objectToValue.clear();
    valueToObject.clear();
    for (O object : set.getObjects()) add(object);
  }

  private void add(O object)
  {
    try
    {
      V value = function.getResult(object);
      if (!valueSpace.isValid(value)) return;
      objectToValue.put(object, value);
      valueToObject.put(value, object);
    }
    catch (ResultUnavailableException e)
    {
      // indexed when the function reports the object changed
    }
  }

  private void remove(O object)
  {
    V value = objectToValue.remove(object);
    // The reverse entry goes only if it still names this object: if a and b both give 5, 5 maps to
    // b, and removing a must leave it.
    if (value != null && object.equals(valueToObject.get(value))) valueToObject.remove(value);
  }

  public void contentChanged()
  {
    rebuild();
  }

  public void objectInserted(O object)
  {
    add(object);
  }

  public void objectRemoved(O object)
  {
    remove(object);
  }

  public void objectChanged(O object)
  {
    remove(object);
    // An object that changed after leaving the set is only dropped.
    if (set.contains(object)) add(object);
  }

  public void allObjectsChanged()
  {
    rebuild();
  }
}
