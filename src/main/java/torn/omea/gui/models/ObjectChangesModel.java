/*
 * Registration point for listeners told when its objects change.
 */
package torn.omea.gui.models;

public interface ObjectChangesModel<O>
{
  void addObjectChangesListener(ObjectChangesListener<? super O> l);

  void removeObjectChangesListener(ObjectChangesListener<? super O> l);
}
