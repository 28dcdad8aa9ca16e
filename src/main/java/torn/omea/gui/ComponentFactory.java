/*
 * Wraps an existing editor or selector so that getPane returns a caller-supplied component while
 * every other call is forwarded to the wrapped object. The wrappers keep no state beyond the two
 * captured references, so editing state, selection and listeners all stay in the wrapped object.
 */
package torn.omea.gui;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;

import javax.swing.JComponent;

import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.SelectionListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.util.VetoException;

public class ComponentFactory
{
	public static Editor replaceEditorPane(final Editor editor, final Component pane)
	{
		// All three editing calls go straight to editor, including any VetoException thrown by
		// cancelEditing; only getPane differs.
		return new Editor()
		{
			public void startEditing(Object object)
			{
				editor.startEditing(object);
			}

			public void stopEditing()
			{
				editor.stopEditing();
			}

			public void cancelEditing() throws VetoException
			{
				editor.cancelEditing();
			}

			public Component getPane()
			{
				return pane;
			}
		};
	}

	public static <E> Selector<E> replaceSelectorPane(final Selector<E> selector, final JComponent pane)
	{
		// Listeners added or removed through this wrapper are passed directly to selector, so they
		// are the same registrations as on the wrapped object.
		return new Selector<E>()
		{
			public E getSelectedItem()
			{
				return selector.getSelectedItem();
			}

			public void setSelectedItem(E item)
			{
				selector.setSelectedItem(item);
			}

			public int getSelectedItemCount()
			{
				return selector.getSelectedItemCount();
			}

			public Set<E> getSelectedItems()
			{
				return selector.getSelectedItems();
			}

			public void setSelectedItems(Collection<E> items)
			{
				selector.setSelectedItems(items);
			}

			public JComponent getPane()
			{
				return pane;
			}

			public void addSelectionListener(SelectionListener<E> listener)
			{
				selector.addSelectionListener(listener);
			}

			public void removeSelectionListener(SelectionListener<E> listener)
			{
				selector.removeSelectionListener(listener);
			}

			public void addObjectSelectionListener(SelectedObjectListener<E> listener)
			{
				selector.addObjectSelectionListener(listener);
			}

			public void removeObjectSelectionListener(SelectedObjectListener<E> listener)
			{
				selector.removeObjectSelectionListener(listener);
			}

			// getControl is not replaced: only getPane returns the new component, while the
			// control still comes from selector.
			public JComponent getControl()
			{
				return selector.getControl();
			}

			public void setPopupHandler(SelectorPopupHandler<? super E> popupHandler)
			{
				selector.setPopupHandler(popupHandler);
			}

			public ObjectTransferModel getTransferModel()
			{
				return selector.getTransferModel();
			}
		};
	}
}
