/*
 * A single test of whether an object, given by its id, may be selected.
 */
package torn.omea.gui.selectors;

import torn.omea.framework.core.OmeaObjectId;

public interface SelectionAcceptanceInterface
{
  boolean canSelect(OmeaObjectId object);
}
