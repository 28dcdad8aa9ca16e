/*
 * Binds the flat selector to a JList through its selection model, the cell under a point, and
 * ensureIndexIsVisible for scrolling.
 */
package torn.omea.gui.selectors;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;

public class ListSelector<O> extends FlatSelector<O>
{
  public ListSelector(JList control, JComponent pane, ObjectListModel<O> list, ObjectSetModel<O> selectable)
  {
    super(control, pane, list, selectable);
  }

  public JList getControl()
  {
    return (JList) control;
  }

  protected ListSelectionModel selectionModel()
  {
    return getControl().getSelectionModel();
  }

  protected int indexAt(Point point)
  {
    int index = getControl().locationToIndex(point);
    // locationToIndex gives the nearest cell even for a point below the last item. Requiring the
    // point to lie inside that cell's bounds makes a click on empty space give -1, so no object.
    return index >= 0 && getControl().getCellBounds(index, index).contains(point) ? index : -1;
  }

  protected void scrollToIndex(int index)
  {
    getControl().ensureIndexIsVisible(index);
  }
}
