/*
 * Lets one pane show different selectors in turn, while clients hold a single selector whose
 * listeners stay registered across switches. Each query and setter goes to the wrapped selector,
 * and the answers are empty while none is set. One Forwarder is registered on the wrapped selector
 * and refires its events through this selector's fire methods, so it is removed from the old
 * selector before a new one is installed. The popup handler is remembered here and handed to each
 * newly wrapped selector.
 */
package torn.omea.gui.selectors;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * Shows one wrapped selector at a time in its pane and passes everything to it; the wrapped
 * selector's events are passed on as this selector's.
 */
public class SwitchableSelector<O> extends AbstractSelector<O>
{
  private final JPanel pane = new JPanel(new BorderLayout());
  private Selector<O> wrapped;
  private SelectorPopupHandler<? super O> popupHandler;

  /**
   * A single shared instance, so the object removed from the old wrapped selector is the same one
   * that was added to it.
   */
  private final Forwarder forwarder = new Forwarder();

  private class Forwarder implements SelectionListener<O>, SelectedObjectListener<O>
  {
    public void selectionChanged()
    {
      fireSelectionChanged();
    }

    public void someSelectionAdded(Collection<O> items)
    {
      fireSomeSelectionAdded(items);
    }

    public void someSelectionRemoved(Collection<O> items)
    {
      fireSomeSelectionRemoved(items);
    }

    public void selectedObjectChanged(O previous, O next)
    {
      fireSelectedObjectChanged(previous, next);
    }
  }

  public void setWrappedSelector(Selector<O> selector)
  {
    if (selector == wrapped) return;
    // Read before the switch, so the focused-item event can compare the old selector's item with
    // the new one's.
    O previous = getSelectedItem();
    if (wrapped != null)
    {
      wrapped.removeSelectionListener(forwarder);
      wrapped.removeObjectSelectionListener(forwarder);
    }
    wrapped = selector;
    pane.removeAll();
    if (selector != null)
    {
      selector.addSelectionListener(forwarder);
      selector.addObjectSelectionListener(forwarder);
      // A null handler is not pushed, so a newly wrapped selector keeps any handler it already
      // has.
      if (popupHandler != null) selector.setPopupHandler(popupHandler);
      pane.add(selector.getPane(), BorderLayout.CENTER);
    }
    pane.revalidate();
    pane.repaint();
    // Fired every time, because the whole selection now comes from the new selector. The
    // focused-item event follows only when the item differs by identity; for example, null before
    // and null after fires nothing.
    fireSelectionChanged();
    O next = getSelectedItem();
    if (previous != next) fireSelectedObjectChanged(previous, next);
  }

  public O getSelectedItem()
  {
    return wrapped == null ? null : wrapped.getSelectedItem();
  }

  public void setSelectedItem(O item)
  {
    if (wrapped != null) wrapped.setSelectedItem(item);
  }

  public int getSelectedItemCount()
  {
    return wrapped == null ? 0 : wrapped.getSelectedItemCount();
  }

  public Set<O> getSelectedItems()
  {
    return wrapped == null ? Collections.<O>emptySet() : wrapped.getSelectedItems();
  }

  public void setSelectedItems(Collection<O> items)
  {
    if (wrapped != null) wrapped.setSelectedItems(items);
  }

  public JComponent getPane()
  {
    return pane;
  }

  public JComponent getControl()
  {
    return wrapped == null ? null : wrapped.getControl();
  }

  public void setPopupHandler(SelectorPopupHandler<? super O> popupHandler)
  {
    this.popupHandler = popupHandler;
    if (wrapped != null) wrapped.setPopupHandler(popupHandler);
  }

  public ObjectTransferModel getTransferModel()
  {
    return wrapped == null ? null : wrapped.getTransferModel();
  }

  public void requestFocusInWindow()
  {
    if (getControl() != null) getControl().requestFocusInWindow();
  }
}
