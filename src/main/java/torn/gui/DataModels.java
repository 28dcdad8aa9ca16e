/*
 * Wraps arrays, java.util.Lists and existing ListModels as Swing list and combo box models. The
 * array and List models read their source on each call but fire no events, so views must be
 * refreshed by hand after the source changes. The combo model over a ListModel listens to that
 * list and refires each of its events as its own. It also keeps a selection of its own.
 */
package torn.gui;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Swing list and combo box models over arrays, lists and other list models.
 */
public class DataModels {
    public static ComboBoxModel createComboBoxModel(Object[] items) {
        // DefaultComboBoxModel starts with the first item selected when the array is not empty.
        return new DefaultComboBoxModel(items);
    }

    /** A combo box model showing the list model's current elements, as they change. */
    public static ComboBoxModel createComboBoxModel(final ListModel list) {
        final class Model extends AbstractListModel implements ComboBoxModel, ListDataListener {
            private Object selected;

            public int getSize() {
                return list.getSize();
            }

            public Object getElementAt(int index) {
                return list.getElementAt(index);
            }

            public Object getSelectedItem() {
                return selected;
            }

            public void setSelectedItem(Object item) {
                // A null-safe inequality test, so only a real change fires; the -1, -1 range is
                // the Swing way of reporting a selection change.
                if (item == null ? selected != null : !item.equals(selected)) {
                    selected = item;
                    fireContentsChanged(this, -1, -1);
                }
            }

            /**
             * Forwarded with this model as the source, so combo boxes listening here see the
             * list's edits; the selection is not cleared when its item is removed.
             */
            public void intervalAdded(ListDataEvent e) {
                fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
            }

            public void intervalRemoved(ListDataEvent e) {
                fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
            }

            public void contentsChanged(ListDataEvent e) {
                fireContentsChanged(this, e.getIndex0(), e.getIndex1());
            }
        }
        Model model = new Model();
        list.addListDataListener(model);
        return model;
    }

    public static ListModel createListModel(final Object[] items) {
        return new AbstractListModel() {
            public int getSize() {
                return items.length;
            }

            public Object getElementAt(int index) {
                return items[index];
            }
        };
    }

    /** A model showing the list's elements; it is not told of changes to the list. */
    public static ListModel createListModel(final List items) {
        return new AbstractListModel() {
            public int getSize() {
                return items.size();
            }

            public Object getElementAt(int index) {
                return items.get(index);
            }
        };
    }
}
