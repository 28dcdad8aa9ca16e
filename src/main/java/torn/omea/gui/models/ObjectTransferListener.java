/*
 * Receives transfer start, completion and failure, plus individual transfer errors.
 */
package torn.omea.gui.models;

import torn.omea.framework.errors.OmeaException;

public interface ObjectTransferListener
{
  void objectTransferStarted();

  void objectTransferCompleted();

  void objectTransferFailed();

  void objectTransferError(OmeaException exception);
}
