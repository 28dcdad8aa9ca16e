/*
 * Binds the flat selector to a JTable through its row selection model, the row under a point, and
 * scrolling to a row.
 */
package torn.omea.gui.selectors;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;

public class TableSelector<O> extends FlatSelector<O>
{
  public TableSelector(JTable control, JComponent pane, ObjectListModel<O> list, ObjectSetModel<O> selectable)
  {
    super(control, pane, list, selectable);
  }

  public JTable getControl()
  {
    return (JTable) control;
  }

  protected ListSelectionModel selectionModel()
  {
    return getControl().getSelectionModel();
  }

  protected int indexAt(Point point)
  {
    return getControl().rowAtPoint(point);
  }

  protected void scrollToIndex(int index)
  {
    // Scrolls to the row's first-column cell; passing true includes the intercell spacing in the
    // rectangle.
    getControl().scrollRectToVisible(getControl().getCellRect(index, 0, true));
  }
}
