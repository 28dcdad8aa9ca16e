/*
 * Supplies a refresh query and starts its own refresh when asked.
 */
package torn.omea.gui.models;

import torn.omea.framework.core.Query;

public interface RefreshmentCoordinationParticipant
{
  Query getRefreshQuery();

  void startRefreshment();
}
