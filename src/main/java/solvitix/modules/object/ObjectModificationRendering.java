/*
 * Makes rows of a selector's table that hold a modified object stand out, in bold with a
 * "modified" icon. install wraps the existing renderer of each listed column in one that first
 * delegates and then asks the EditContext whether the row's object is modified. It also repaints
 * the whole table on every modification-state change, so the decoration follows edits without any
 * per-row tracking.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torn.editor.context.EditContext;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.FlatSelector;
import torn.util.ResourceManager;

public class ObjectModificationRendering
{
   /**
    * Each value in rows is used as a column index into the table's column model.
    */
   public static void install(final FlatSelector     selector, 
                              final EditContext editContext,
                              final int[]              rows)
   {
      final JTable table = (JTable)selector.getControl();
      final ObjectListModel rowMapper = selector.getMapper();

      // Any modification change repaints the whole table, because the decoration is decided only
      // at paint time.
      editContext.addModificationStateListener
         (new ChangeListener()
          {
             public void stateChanged(ChangeEvent e)
             {
                table.repaint();
             }
          }
         );

      TableColumnModel columnModel = table.getColumnModel();
      for (int i = 0; i < rows.length; i++)
      {
         TableColumn column = columnModel.getColumn(rows[i]);
         
         // Captured before replacement; the column must already have its own renderer, and that
         // renderer must return a JLabel, or the cast below fails.
         final TableCellRenderer renderer = column.getCellRenderer();
         TableCellRenderer newRenderer = new TableCellRenderer()
         {
            Icon icon = ResourceManager.getIcon("small/modified.gif");
            Font defaultFont;
            Font modifiedItemFont;
            
            // Derives the bold font only when the table's font object changes, compared by
            // identity, so each paint does not derive it again.
            Font getModifiedItemFont()
            {
               Font newDefaultFont = table.getFont();
               if (defaultFont != newDefaultFont)
               {
                  defaultFont = newDefaultFont;
                  modifiedItemFont = defaultFont.deriveFont(Font.BOLD);
               }
               return modifiedItemFont;
            }
            
            public Component getTableCellRendererComponent(JTable aTable,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int column)
            {
               JLabel component = (JLabel) renderer.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
               boolean modified = false;
               // The row index passed to the renderer is mapped to its object through the
               // selector's mapper; a null object counts as unmodified.
               Object object = rowMapper.getObject(row);
               if (object != null)
                  modified = editContext.isItemModified(object);
               if (modified)
               {
                  component.setFont(getModifiedItemFont());
                  component.setIcon(icon);
               }
               else
                  component.setIcon(null);
               return component;
            }
         };
         column.setCellRenderer(newRenderer);
      }
   }
}
