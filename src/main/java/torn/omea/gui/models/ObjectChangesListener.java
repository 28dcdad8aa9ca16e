/*
 * Callback for one changed object, or for a change of all objects.
 */
package torn.omea.gui.models;

public interface ObjectChangesListener<O>
{
  void objectChanged(O object);

  void allObjectsChanged();
}
