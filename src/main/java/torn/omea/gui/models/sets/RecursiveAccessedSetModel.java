package torn.omea.gui.models.sets;

import java.util.HashSet;
import java.util.Set;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * Everything reached from the objects of the source set by applying the function again and again
 * (for a parent function: all their ancestors), as long as the results lie in the space.
 */
public class RecursiveAccessedSetModel<O> extends AbstractObjectSetModel<O> implements ObjectSetListener<Object>, ObjectChangesListener<Object>
{
  private final ObjectSetModel source;
  private final ObjectFunctionModel function;
  private final Set<O> objects = new HashSet<O>();

  public RecursiveAccessedSetModel(ObjectSetModel source, ObjectFunctionModel function, ObjectSpace space)
  {
    super(space);
    this.source = source;
    this.function = function;
    source.addObjectSetListener(this);
    function.addObjectChangesListener(this);
    useAnotherTransfers(source);
    useAnotherTransfers(function);
    // The reached objects are gathered once here. After this, changes arrive only as source or
    // function events.
    objects.addAll(reached());
  }

  private Set<O> reached()
  {
    Set<O> reached = new HashSet<O>();
    for (Object object : source.getObjects())
    {
      try
      {
        // The walk stops at the first result that is outside the space or already reached, so
        // cycles and shared ancestors end it. For a->b->c where b was reached from an earlier
        // object, the walk from a adds nothing new, because c was added with b.
        for (Object next = function.getResult(object); getSpace().isValid(next) && reached.add((O) next); )
          next = function.getResult(next);
      }
      catch (ResultUnavailableException e)
      {
        // followed further when the function reports the object changed
      }
    }
    return reached;
  }

  /**
   * Recomputes the reached objects and fires the differences.
   */
  private void update()
  {
    // Only the differences are fired, and removals are fired before inserts. The source's
    // contentChanged fires a single content event instead.
    Set<O> reached = reached();
    // Iterates over a copy because objects is changed inside the loop.
    for (O object : new HashSet<O>(objects))
      if (!reached.contains(object))
      {
        objects.remove(object);
        fireObjectRemoved(object);
      }
    for (O object : reached)
      if (objects.add(object)) fireObjectInserted(object);
  }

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
    objects.addAll(reached());
    fireContentChanged();
  }

  public void objectInserted(Object object)
  {
    update();
  }

  public void objectRemoved(Object object)
  {
    update();
  }

  public void objectChanged(Object object)
  {
    update();
  }

  public void allObjectsChanged()
  {
    update();
  }
}
