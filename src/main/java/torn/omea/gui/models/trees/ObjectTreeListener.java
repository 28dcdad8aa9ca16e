/*
 * Callbacks for a whole tree change, or for one child added or removed at an index under its
 * parent.
 */
package torn.omea.gui.models.trees;

public interface ObjectTreeListener
{
  void contentChanged();

  void objectInserted(Object parent, int index, Object object);

  void objectRemoved(Object parent, int index, Object object);
}
