/*
 * Joined transfer state a model reports: loaded, still loading, or failed.
 */
package torn.omea.gui.models;

public enum ObjectTransferState
{
  READY, WAITING, FAILED
}
