package torn.omea.gui.models;

/**
 * Reports whether the data behind a model is loaded (READY), still loading (WAITING) or failed.
 */
public interface ObjectTransferModel<O>
{
  /**
   * ObjectTransferSupport starts READY and never returns null.
   */
  ObjectTransferState getObjectTransferState();

  void addObjectTransferListener(ObjectTransferListener l);

  void removeObjectTransferListener(ObjectTransferListener l);
}
