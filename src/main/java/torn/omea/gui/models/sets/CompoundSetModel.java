/*
 * Combines several member set models into one, each watched through its own Member listener that
 * forwards events. Content is never stored: the view from createObjects asks the members on every
 * call. When the members are not disjoint, a single-object event is passed on only if no other
 * member holds the object at that moment.
 */
package torn.omea.gui.models.sets;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torn.omea.gui.models.Spaces;

/**
 * The union of the visible member sets, followed live. When the members are declared disjoint no
 * object is looked for in the other members; otherwise an object enters the union with its first
 * member and leaves it with its last.
 */
public class CompoundSetModel<O> extends AbstractObjectSetModel<O>
{
  private final boolean disjoint;
  /**
   * Insertion-ordered, so members are asked in the order they were added. The member model is the
   * key, which finds its listener when the model is hidden.
   */
  private final Map<ObjectSetModel<? extends O>, Member> members = new LinkedHashMap<ObjectSetModel<? extends O>, Member>();

  private class Member implements ObjectSetListener<O>
  {
    private final ObjectSetModel<? extends O> model;

    Member(ObjectSetModel<? extends O> model)
    {
      this.model = model;
    }

    public void contentChanged()
    {
      fireContentChanged();
    }

    public void objectInserted(O object)
    {
      // Example with sets A and B: x already in B and now inserted into A gives no event.
      // Likewise, x removed from A while B still holds it gives none.
      if (disjoint || !inOthers(this, object)) fireObjectInserted(object);
    }

    public void objectRemoved(O object)
    {
      if (disjoint || !inOthers(this, object)) fireObjectRemoved(object);
    }
  }

  public CompoundSetModel(boolean disjoint, ObjectSetModel<? extends O>... models)
  {
    super(Spaces.anything);
    this.disjoint = disjoint;
    for (ObjectSetModel<? extends O> model : models) add(model);
  }

  private boolean inOthers(Member member, Object object)
  {
    for (Member other : members.values())
      if (other != member && other.model.contains(object)) return true;
    return false;
  }

  private void add(ObjectSetModel<? extends O> model)
  {
    Member member = new Member(model);
    members.put(model, member);
    model.addObjectSetListener(member);
    useAnotherTransfers(model);
  }

  public void setModelVisible(ObjectSetModel<? extends O> model, boolean visible)
  {
    // Showing a visible model or hiding a hidden one does nothing and fires nothing.
    if (visible == members.containsKey(model)) return;
    if (visible) add(model);
    else
    {
      model.removeObjectSetListener(members.remove(model));
      dropAnotherTransfers(model);
    }
    fireContentChanged();
  }

  private List<ObjectSetModel<? extends O>> models()
  {
    // Copied so that a call on a member may change the membership without breaking iteration.
    return new ArrayList<ObjectSetModel<? extends O>>(members.keySet());
  }

  private Set<O> union()
  {
    Set<O> all = new HashSet<O>();
    for (ObjectSetModel<? extends O> model : models()) all.addAll(model.getObjects());
    return all;
  }

  protected Set<O> createObjects()
  {
    return new AbstractSet<O>()
    {
      public Iterator<O> iterator()
      {
        return union().iterator();
      }

      public int size()
      {
        // Members may share objects, so the union must be built to count each one once: A = {1, 2}
        // and B = {2, 3} give 3, where the sum would give 4.
        if (!disjoint) return union().size();
        int size = 0;
        for (ObjectSetModel<? extends O> model : models()) size += model.getObjectCount();
        return size;
      }

      public boolean contains(Object o)
      {
        for (ObjectSetModel<? extends O> model : models())
          if (model.contains(o)) return true;
        return false;
      }
    };
  }

  public void startLazyLoading()
  {
    for (ObjectSetModel<? extends O> model : models()) model.startLazyLoading();
  }

  public void resetAll()
  {
    for (ObjectSetModel<? extends O> model : models()) model.resetAll();
  }
}
