/*
 * Callbacks for a set's whole content changing, or for one object added or removed.
 */
package torn.omea.gui.models.sets;

public interface ObjectSetListener<O>
{
  void contentChanged();

  void objectInserted(O object);

  void objectRemoved(O object);
}
