/*
 * Re-sorts by the values of one function, compared with the given comparator.
 */
package torn.omea.gui.models;

import java.util.Comparator;

public interface SortableModel<O>
{
  void sortUsingModels(ObjectFunctionModel<O, ?> sortBy, Comparator sortMethod);
}
