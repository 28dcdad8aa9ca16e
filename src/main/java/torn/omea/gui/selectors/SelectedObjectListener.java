/*
 * Callback that receives a selector's previous and new focused item.
 */
package torn.omea.gui.selectors;

public interface SelectedObjectListener<O>
{
  void selectedObjectChanged(O previous, O next);
}
