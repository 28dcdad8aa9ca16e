package torn.omea.gui.models.sets;

import java.util.Set;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A set of objects that reports its changes to set listeners.
 */
public interface ObjectSetModel<O> extends ObjectTransferModel
{
  Set<O> getObjects();

  /**
   * Takes any Object, so callers can test ids of any type without a cast.
   */
  boolean contains(Object object);

  int getObjectCount();

  void addObjectSetListener(ObjectSetListener<? super O> l);

  void removeObjectSetListener(ObjectSetListener<? super O> l);

  void startLazyLoading();

  void resetAll();
}
