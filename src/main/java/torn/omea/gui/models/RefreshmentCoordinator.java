/*
 * Keeps the participants whose refreshes it coordinates.
 */
package torn.omea.gui.models;

public interface RefreshmentCoordinator
{
  void addParticipant(RefreshmentCoordinationParticipant participant);

  void removeParticipant(RefreshmentCoordinationParticipant participant);
}
