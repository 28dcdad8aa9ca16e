/*
 * Keeps a sorted list of a set's objects. Each object gets an Entry holding its sort value, read
 * once when the entry is built. Entries sit in a list kept in order for binary search, and a map
 * finds an object's entry. Set events insert or remove single entries, a changed sort value
 * replaces the entry, and whole-content changes rebuild and re-sort everything. The transfer
 * states of the set and sortBy are joined into this model's own.
 */
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.SortableModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.util.Disposable;

/**
 * The objects of a set, sorted by the value of sortBy under sortMethod; objects whose value is
 * unavailable come last. Follows the set and the changes of sortBy.
 */
public class SetBasedListModel<O> extends AbstractObjectListModel<O>
    implements SortableModel<O>, ObjectSetListener<O>, ObjectChangesListener<O>, Disposable
{
  private final ObjectSetModel<O> set;
  private ObjectFunctionModel sortBy;
  private Comparator sortMethod;
  private final List<Entry> entries = new ArrayList<Entry>();
  /**
   * Holds the same objects as entries, one entry each; fill, insert and remove update both
   * together.
   */
  private final Map<O, Entry> objectToEntry = new HashMap<O, Entry>();

  /**
   * A snapshot of one object's sort key that is never refreshed, so a changed value needs a new
   * entry.
   */
  private class Entry implements Comparable<Entry>
  {
    final O object;
    boolean unavailable;
    Object value;

    Entry(O object)
    {
      this.object = object;
      try
      {
        value = sortBy.getResult(object);
      }
      catch (ResultUnavailableException e)
      {
        unavailable = true;
      }
    }

    boolean sameKey(Entry o)
    {
      // Keys match when both are unavailable, or when both are available with equal values, nulls
      // included.
      return unavailable ? o.unavailable : !o.unavailable && (value == null ? o.value == null : value.equals(o.value));
    }

    public int compareTo(Entry o)
    {
      if (unavailable != o.unavailable) return unavailable ? 1 : -1;
      int result = unavailable ? 0 : sortMethod.compare(value, o.value);
      // Ties fall back to hash codes so distinct objects with equal keys keep a fixed order; equal
      // hash codes can still compare as 0.
      return result != 0 ? result : Integer.compare(object.hashCode(), o.object.hashCode());
    }
  }

  public SetBasedListModel(ObjectSetModel<O> set, ObjectFunctionModel sortBy, Comparator sortMethod)
  {
    this.set = set;
    this.sortBy = sortBy;
    this.sortMethod = sortMethod;
    set.addObjectSetListener(this);
    sortBy.addObjectChangesListener(this);
    useAnotherTransfers(set);
    useAnotherTransfers(sortBy);
    fill();
  }

  public void dispose()
  {
    set.removeObjectSetListener(this);
    sortBy.removeObjectChangesListener(this);
    dropAnotherTransfers(set);
    dropAnotherTransfers(sortBy);
  }

  private void fill()
  {
    entries.clear();
    objectToEntry.clear();
    for (O object : set.getObjects())
    {
      Entry entry = new Entry(object);
      objectToEntry.put(object, entry);
      entries.add(entry);
    }
    Collections.sort(entries);
  }

  private int indexOf(Entry entry)
  {
    int index = Collections.binarySearch(entries, entry);
    // When keys and hash codes are equal, binarySearch may land on another entry, so a failed
    // identity check falls back to a linear scan.
    return index >= 0 && entries.get(index) == entry ? index : entries.indexOf(entry);
  }

  private void insert(Entry entry)
  {
    int index = Collections.binarySearch(entries, entry);
    // A negative result encodes the insertion point p as -p - 1; example: -3 means insert at 2.
    if (index < 0) index = -index - 1;
    entries.add(index, entry);
    objectToEntry.put(entry.object, entry);
    fireObjectInserted(index, entry.object);
  }

  private void remove(Entry entry)
  {
    int index = indexOf(entry);
    entries.remove(index);
    objectToEntry.remove(entry.object);
    fireObjectRemoved(index, entry.object);
  }

  public void sortUsingModels(ObjectFunctionModel<O, ?> sortBy, Comparator sortMethod)
  {
    // The old sortBy is detached before it is replaced, and the full refill below is needed
    // because every key changes.
    this.sortBy.removeObjectChangesListener(this);
    dropAnotherTransfers(this.sortBy);
    this.sortBy = sortBy;
    this.sortMethod = sortMethod;
    sortBy.addObjectChangesListener(this);
    useAnotherTransfers(sortBy);
    fill();
    fireContentChanged();
  }

  public int getObjectCount()
  {
    return entries.size();
  }

  public O getObject(int index)
  {
    return entries.get(index).object;
  }

  public int getIndex(O object)
  {
    Entry entry = objectToEntry.get(object);
    return entry == null ? -1 : indexOf(entry);
  }

  public void contentChanged()
  {
    fill();
    fireContentChanged();
  }

  public void objectInserted(O object)
  {
    // An object already listed is skipped, so a repeated insert event adds no duplicate.
    if (!objectToEntry.containsKey(object)) insert(new Entry(object));
  }

  public void objectRemoved(O object)
  {
    Entry entry = objectToEntry.get(object);
    if (entry != null) remove(entry);
  }

  /**
   * A changed sort value moves the object to its new place.
   */
  public void objectChanged(O object)
  {
    Entry entry = objectToEntry.get(object);
    if (entry == null) return;
    Entry changed = new Entry(object);
    // An unchanged key fires nothing; otherwise listeners see a removal at the old index, then an
    // insertion at the new one.
    if (changed.sameKey(entry)) return;
    remove(entry);
    insert(changed);
  }

  public void allObjectsChanged()
  {
    fill();
    fireContentChanged();
  }
}
