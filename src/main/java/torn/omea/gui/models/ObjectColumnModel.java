/*
 * Describes table columns over objects: a name, width bounds, class, editability and renderer for
 * each column, plus reading and writing a cell; every per-column method takes the column number.
 */
package torn.omea.gui.models;

import javax.swing.table.TableCellRenderer;

public interface ObjectColumnModel<O> extends ObjectChangesModel<O>, ObjectTransferModel
{
  int getColumnCount();

  String getColumnName(int number);

  int getColumnMinWidth(int number);

  int getColumnPreferredWidth(int number);

  int getColumnMaxWidth(int number);

  Class getColumnClass(int number);

  boolean isColumnEditable(int number);

  Object getContent(O object, int number) throws ResultUnavailableException;

  void setContent(O object, int number, Object content);

  TableCellRenderer getColumnRenderer(int number);

  ObjectFunctionModel<O, ?> extractColumn(int number);
}
