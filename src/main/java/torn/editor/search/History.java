/*
 * Keeps a most-recent-first list of entries, capped at a maximum count, and exposes it as a Swing
 * combo box model. Adding an entry moves an existing equal entry to the front, or inserts it at
 * the front and drops the oldest one when the list is full. Each change fires a list event so an
 * attached combo box refreshes. The selected item is stored apart from the list and need not be
 * one of its entries.
 */
package torn.editor.search;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class History extends AbstractListModel implements ComboBoxModel {

   private final ArrayList elements = new ArrayList();
   private Object selectedItem;
   private int maxElementCount;

   {
      // Default cap for the no-argument constructor; the int constructor overwrites it without the
      // range check that setMaxElementCount applies.
      maxElementCount = 10;
   }

   public History() {
   }

   public History(int maxElementCount) {
      this.maxElementCount = maxElementCount;
   }

   /** Clears history. */
   public void clear() {
      elements.clear();
      fireContentsChanged(this, 0, Integer.MAX_VALUE);
   }

   /** Adds element into history. */
   public void add(Object element) {
      int sz = elements.size();
      int idx = elements.indexOf(element);
      if (idx != -1) {
         // Found by equals, so a repeat is moved rather than duplicated: [a, b, c] plus b gives
         // [b, a, c], with the size unchanged, so one contents-changed event covers the old
         // indexes.
         elements.remove(idx);
         elements.add(0, element);
         fireContentsChanged(this, 0, sz - 1);
      } else
      if (sz >= maxElementCount) {
         // When full, the last and oldest entry is dropped first, so the size stays at the cap.
         elements.remove(sz - 1);
         elements.add(0, element);
         fireContentsChanged(this, 0, sz - 1);
      } else {
         elements.add(0, element);
         fireIntervalAdded(this, 0, 0);
      }
   }

   /** Sets maximum element count. */
   public void setMaxElementCount(int maxElementCount) {
      if (maxElementCount < 1)
         throw new IllegalArgumentException();
      this.maxElementCount = maxElementCount;
      int sz = elements.size();
      if (sz > this.maxElementCount) {
         // Example: lowering the cap to 2 with 5 entries removes indexes 2 to 4 and reports
         // exactly that interval.
         elements.subList(this.maxElementCount, sz).clear();
         fireIntervalRemoved(this, this.maxElementCount, sz - 1);
      }
   }

   public int getMaxElementCount() {
      return maxElementCount;
   }

   public int getSize() {
      return elements.size();
   }

   public Object getElementAt(int index) {
      return elements.get(index);
   }

   public Object getSelectedItem() {
      return selectedItem;
   }

   public void setSelectedItem(Object o) {
      selectedItem = o;
      // The -1, -1 range reports a change of selection rather than a change to any list element.
      fireContentsChanged(this, -1, -1);
   }
}
