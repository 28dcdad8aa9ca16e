/*
 * Keeps a row-based control and the selector's selection in step by turning row indices of a
 * ListSelectionModel into objects through an object list model, and objects back into rows.
 * Subclasses supply only the selection model, the row under a point and scrolling to a row; the
 * other control hooks that ControlSelector calls are built here from those three. A listener on
 * the list model pushes the selector's selection back into the control after a full content
 * change, or when a selected object is inserted.
 */
package torn.omea.gui.selectors;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * A selector over a control showing a list model row by row (a list or a table).
 */
public abstract class FlatSelector<O> extends ControlSelector<O>
{
  private final ObjectListModel<O> mapper;

  protected FlatSelector(JComponent control, JComponent pane, ObjectListModel<O> mapper, ObjectSetModel<O> selectable)
  {
    super(control, pane, selectable);
    // Set before the list listener is added below, because syncControl reaches this field through
    // selectInControl.
    this.mapper = mapper;
    mapper.addObjectListListener(new ObjectListListener<O>()
    {
      public void contentChanged(ObjectListModel<O> source)
      {
        syncControl();
      }

      public void objectInserted(ObjectListModel<O> source, int index, O object)
      {
        if (isSelected(object)) syncControl();
      }

      // Nothing happens on removal: controlSelectionChanged keeps a selected object that isShown
      // reports as gone.
      public void objectRemoved(ObjectListModel<O> source, int index, O object)
      {
      }
    });
  }

  public ObjectListModel<O> getMapper()
  {
    return mapper;
  }

  protected abstract ListSelectionModel selectionModel();

  protected abstract int indexAt(Point point);

  protected abstract void scrollToIndex(int index);

  void installControlListener()
  {
    selectionModel().addListSelectionListener(e -> {
      // Events in mid-gesture are skipped. The final event of selectInControl's batch arrives
      // while syncControl holds the adjusting flag, so controlSelectionChanged ignores it.
      if (!e.getValueIsAdjusting()) controlSelectionChanged();
    });
  }

  Collection<O> selectedInControl()
  {
    List<O> selected = new ArrayList<O>();
    ListSelectionModel model = selectionModel();
    // With nothing selected, the min and max indices are both -1, so the start is clamped to 0 and
    // the loop runs zero times. The object count bound skips selected rows past the end of the
    // list.
    for (int i = Math.max(0, model.getMinSelectionIndex()); i <= model.getMaxSelectionIndex() && i < mapper.getObjectCount(); i++)
      if (model.isSelectedIndex(i)) selected.add(mapper.getObject(i));
    return selected;
  }

  boolean isShown(O object)
  {
    return mapper.getIndex(object) >= 0;
  }

  void selectInControl(Collection<O> objects)
  {
    ListSelectionModel model = selectionModel();
    // Marking the clear and add calls as one adjusting batch lets listeners see one settled change
    // at the end, instead of one change per object.
    model.setValueIsAdjusting(true);
    model.clearSelection();
    for (O object : objects)
    {
      int index = mapper.getIndex(object);
      // An object missing from the list (index -1) is skipped and stays in the selector's
      // selection.
      if (index >= 0) model.addSelectionInterval(index, index);
    }
    model.setValueIsAdjusting(false);
  }

  O objectAt(Point point)
  {
    int index = indexAt(point);
    // Both -1 and a row past the end of the list give null.
    return index >= 0 && index < mapper.getObjectCount() ? mapper.getObject(index) : null;
  }

  void setControlMultiple(boolean multiple)
  {
    selectionModel().setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
  }

  protected void scrollToSelectedItem(O item)
  {
    int index = mapper.getIndex(item);
    if (index >= 0) scrollToIndex(index);
  }
}
