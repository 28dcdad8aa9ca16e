/*
 * Presents several list models as one concatenated list. Indexes are translated by summing the
 * counts of earlier members, member events are re-fired with shifted indexes, and the members'
 * transfer states are joined into this model's own.
 */
package torn.omea.gui.models.lists;

/**
 * The member lists one after another.
 */
public class CompoundListModel<O> extends AbstractObjectListModel<O>
{
  private final ObjectListModel<O>[] lists;

  public CompoundListModel(ObjectListModel<O>[] lists)
  {
    this.lists = lists;
    // A single forwarder serves all members and uses the event source to find that member's
    // offset.
    ObjectListListener<O> forwarder = new ObjectListListener<O>()
    {
      public void contentChanged(ObjectListModel<O> source)
      {
        fireContentChanged();
      }

      public void objectInserted(ObjectListModel<O> source, int index, O object)
      {
        // Example: with members of sizes 3 and 2, an insert at index 1 of the second member is
        // fired at 3 + 1 = 4.
        fireObjectInserted(offset(source) + index, object);
      }

      public void objectRemoved(ObjectListModel<O> source, int index, O object)
      {
        fireObjectRemoved(offset(source) + index, object);
      }
    };
    for (ObjectListModel<O> list : lists)
    {
      list.addObjectListListener(forwarder);
      useAnotherTransfers(list);
    }
  }

  private int offset(ObjectListModel<O> member)
  {
    int offset = 0;
    for (ObjectListModel<O> list : lists)
    {
      if (list == member) break;
      offset += list.getObjectCount();
    }
    return offset;
  }

  public int getObjectCount()
  {
    int count = 0;
    for (ObjectListModel<O> list : lists) count += list.getObjectCount();
    return count;
  }

  public O getObject(int index)
  {
    for (ObjectListModel<O> list : lists)
    {
      int count = list.getObjectCount();
      if (index < count) return list.getObject(index);
      index -= count;
    }
    throw new IndexOutOfBoundsException();
  }

  public int getIndex(O object)
  {
    int offset = 0;
    for (ObjectListModel<O> list : lists)
    {
      int index = list.getIndex(object);
      // The first member that holds the object wins, so an object held by several members reports
      // its earliest position.
      if (index >= 0) return offset + index;
      offset += list.getObjectCount();
    }
    return -1;
  }
}
