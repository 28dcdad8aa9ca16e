/*
 * Interface shared by selectors: it reads and sets the focused item and the whole selection, gives
 * the pane to place and the control inside it, registers listeners for both kinds of change, takes
 * a popup handler and gives the transfer model.
 */
package torn.omea.gui.selectors;

import java.util.Collection;
import java.util.Set;

import javax.swing.JComponent;

import torn.omea.gui.models.ObjectTransferModel;

/**
 * A view in which the user selects objects: the focused (selected) item and the whole selection.
 */
public interface Selector<E>
{
  E getSelectedItem();

  void setSelectedItem(E item);

  int getSelectedItemCount();

  Set<E> getSelectedItems();

  void setSelectedItems(Collection<E> items);

  JComponent getPane();

  void addSelectionListener(SelectionListener<E> listener);

  void removeSelectionListener(SelectionListener<E> listener);

  void addObjectSelectionListener(SelectedObjectListener<E> listener);

  void removeObjectSelectionListener(SelectedObjectListener<E> listener);

  JComponent getControl();

  void setPopupHandler(SelectorPopupHandler<? super E> popupHandler);

  ObjectTransferModel getTransferModel();
}
