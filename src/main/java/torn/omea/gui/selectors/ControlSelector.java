package torn.omea.gui.selectors;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * Keeps the selection of a Swing control and the selector's selection equal: what the user selects
 * in the control is added to or removed from the selector's selection, and the selector's changes
 * are shown in the control. Right and double clicks go to the popup handler.
 */
abstract class ControlSelector<O> extends AdvancedSelector<O>
{
  // no initializers: the fields are used from initializeDataModel, which runs in the super constructor
  private boolean adjusting;
  private SelectorPopupHandler popupHandler;
  private final ObjectSetModel<O> selectableSet;

  ControlSelector(JComponent control, JComponent pane, ObjectSetModel<O> selectable)
  {
    super(control, pane, selectable);
    // Until this assignment, including during initializeDataModel, canSelect uses the isShown rule
    // even when a set is given.
    selectableSet = selectable;
  }

  /** The objects now selected in the control. */
  abstract Collection<O> selectedInControl();

  /** Whether the control's model shows the object now. */
  abstract boolean isShown(O object);

  /** Makes exactly these objects selected in the control. */
  abstract void selectInControl(Collection<O> objects);

  abstract O objectAt(Point point);

  abstract void setControlMultiple(boolean multiple);

  /** Registers controlSelectionChanged with the control's selection model. */
  abstract void installControlListener();

  protected void initializeDataModel()
  {
    installControlListener();
    // Starts single to match the selector's default mode.
    setControlMultiple(false);
    addSelectionListener(new SelectionListener<O>()
    {
      public void selectionChanged()
      {
        // Skipped while adjusting: the change came from the control or is being pushed to it, and
        // syncing back would loop.
        if (!adjusting) syncControl();
      }

      public void someSelectionAdded(Collection<O> items)
      {
        if (!adjusting) syncControl();
      }

      public void someSelectionRemoved(Collection<O> items)
      {
        if (!adjusting) syncControl();
      }
    });
    addObjectSelectionListener((previous, next) -> {
      // Scrolling is left out for changes made in the control itself.
      if (!adjusting) scheduleScrollingToSelectedItem();
    });
    control.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        if (e.isPopupTrigger()) popup(e);
      }

      public void mouseReleased(MouseEvent e)
      {
        if (e.isPopupTrigger()) popup(e);
      }

      public void mouseClicked(MouseEvent e)
      {
        if (popupHandler == null || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) return;
        O object = objectAt(e.getPoint());
        if (object != null || popupHandler.isNullAllowed()) popupHandler.performDoubleClick(object);
      }
    });
  }

  private void popup(MouseEvent e)
  {
    if (popupHandler == null) return;
    O object = objectAt(e.getPoint());
    if (object == null && !popupHandler.isNullAllowed()) return;
    // Right-clicking an unselected object makes it the whole selection, so the menu acts on it.
    if (object != null && !isSelected(object) && canSelect(object)) setSelectedItem(object);
    JPopupMenu menu = popupHandler.createMenuForObject(object, this, e.getPoint());
    if (menu != null) showMenuLater(menu, e);
  }

  /**
   * A user change: objects newly selected in the control are added; objects no longer selected
   * there are removed, unless they only left the control's model for a moment (as when they are
   * moved), in which case they stay selected and are shown again when they come back.
   */
  void controlSelectionChanged()
  {
    if (adjusting) return;
    Collection<O> inControl = selectedInControl();
    List<O> added = new ArrayList<O>(), removed = new ArrayList<O>();
    for (O object : inControl)
      if (!isSelected(object) && canSelect(object)) added.add(object);
    // Set after collecting, so the selection events fired below do not push the selection back
    // into the control mid-update.
    adjusting = true;
    try
    {
      if (!added.isEmpty()) addSelectedItems(added);
      // Collected into a list first, because removeSelectedItems changes the set this loop reads.
      for (O object : getSelectedItems())
        if (!inControl.contains(object) && isShown(object)) removed.add(object);
      if (!removed.isEmpty()) removeSelectedItems(removed);
    }
    finally
    {
      adjusting = false;
    }
  }

  void syncControl()
  {
    adjusting = true;
    try
    {
      selectInControl(getSelectedItems());
    }
    finally
    {
      adjusting = false;
    }
  }

  /**
   * Without a set of selectable objects, whatever the control shows can be selected.
   */
  public boolean canSelect(O object)
  {
    // Without a set, null is never selectable.
    return selectableSet == null ? object != null && isShown(object) : super.canSelect(object);
  }

  public void setMultipleSelectionEnabled(boolean enable)
  {
    super.setMultipleSelectionEnabled(enable);
    // The selector collapses its selection before the control leaves multiple mode.
    setControlMultiple(enable);
  }

  public void setPopupHandler(SelectorPopupHandler<? super O> popupHandler)
  {
    this.popupHandler = popupHandler;
  }
}
