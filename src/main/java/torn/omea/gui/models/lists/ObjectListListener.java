/*
 * Receives whole-content changes and single insertions or removals at an index.
 */
package torn.omea.gui.models.lists;

public interface ObjectListListener<O>
{
  void contentChanged(ObjectListModel<O> source);

  void objectInserted(ObjectListModel<O> source, int index, O object);

  void objectRemoved(ObjectListModel<O> source, int index, O object);
}
