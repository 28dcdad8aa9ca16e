package torn.omea.gui.swing;

import javax.swing.table.TableCellRenderer;

/**
 * What a table model tells its table beyond TableModel: column widths and renderers, and sorting.
 */
public interface ExtendedTableModel
{
  int getColumnMinWidth(int column);

  int getColumnPreferredWidth(int column);

  int getColumnMaxWidth(int column);

  TableCellRenderer getColumnPreferredRenderer(int column);

  boolean isSortingEnabled();

  /**
   * Sorts the rows by the given column, ascending or descending.
   */
  void sortTable(int column, boolean ascending);
}
