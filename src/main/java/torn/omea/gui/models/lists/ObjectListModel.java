package torn.omea.gui.models.lists;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * An ordered list of objects that reports its changes to list listeners.
 */
public interface ObjectListModel<O> extends ObjectTransferModel
{
  int getObjectCount();

  /**
   * Valid indexes run from 0 to getObjectCount() - 1.
   */
  O getObject(int index);

  /** The index of the object, or -1 when the list does not hold it. */
  int getIndex(O object);

  void addObjectListListener(ObjectListListener<O> l);

  void removeObjectListListener(ObjectListListener<O> l);
}
