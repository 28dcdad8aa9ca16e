package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.ObjectSpace;

/**
 * A list whose content is given by its owner, in the order of adding.
 */
public class StaticListModel<O> extends AbstractObjectListModel<O>
{
  private final List<O> objects = new ArrayList<O>();

  public StaticListModel(ObjectSpace space)
  {
  }

  public void addObject(O object)
  {
    objects.add(object);
    // The new object is always last, at position size - 1.
    fireObjectInserted(objects.size() - 1, object);
  }

  public int getObjectCount()
  {
    return objects.size();
  }

  public O getObject(int index)
  {
    return objects.get(index);
  }

  public int getIndex(O object)
  {
    // The first position holding an equal object, or -1.
    return objects.indexOf(object);
  }
}
