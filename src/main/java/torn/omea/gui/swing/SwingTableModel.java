/*
 * Presents an ObjectListModel as table rows and an ObjectColumnModel as columns. Each cell is read
 * by taking the list object at that row and asking the column model for the given column's
 * content. The model listens to both sources: list events become row insert, delete or
 * full-refresh events, and object changes are mapped to their current row index. Column widths and
 * renderers are forwarded through ExtendedTableModel, and sorting is switched off in this base
 * class.
 */
package torn.omea.gui.swing;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;

public class SwingTableModel< O > extends AbstractTableModel implements ObjectListListener< O >, ObjectChangesListener< O >, ExtendedTableModel
{
    /**
     * Placeholder cell values used when content cannot be produced: LOADING for an UNAVAILABLE
     * result, NOT_EXIST for any other variant of ResultUnavailableException.
     */
    public static final Object LOADING = "Loading...";
    public static final Object NOT_EXIST = "Not exist!";

    private final ObjectListModel< O > list;
    private final ObjectColumnModel< O > content;

    public SwingTableModel( ObjectListModel< O > collection, ObjectColumnModel< O > content )
    {
        this.list = collection;
        this.content = content;

        list.addObjectListListener( this );
        content.addObjectChangesListener( this );
    }

    public int getColumnCount()
    {
        return content.getColumnCount();
    }

    public int getRowCount()
    {
        return list.getObjectCount();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return content.isColumnEditable( columnIndex );
    }

    public Class getColumnClass(int columnIndex)
    {
        return content.getColumnClass( columnIndex );
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row with no object yields a null cell without consulting the column model.
        O object = list.getObject( rowIndex );
        try
        {
            return object == null ? null : content.getContent( object, columnIndex );
        }
        catch ( ResultUnavailableException e )
        {
            return e.getVariant() == ResultUnavailableException.Variant.UNAVAILABLE ? LOADING : NOT_EXIST;
        }
    }

    public int getColumnMinWidth( int columnIndex )
    {
        return content.getColumnMinWidth( columnIndex );
    }

    public int getColumnMaxWidth( int columnIndex )
    {
        return content.getColumnMaxWidth( columnIndex );
    }

    public int getColumnPreferredWidth( int columnIndex )
    {
        return content.getColumnPreferredWidth( columnIndex );
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        content.setContent( list.getObject( rowIndex ), columnIndex, aValue );
    }

    public String getColumnName(int column)
    {
        return content.getColumnName(column);
    }

    public TableCellRenderer getColumnPreferredRenderer( int column )
    {
        return content.getColumnRenderer( column );
    }

    public boolean isSortingEnabled()
    {
        return false;
    }

    public void sortTable( int columnIndex, boolean ascending )
    {
        // do nothing
    }

    public void contentChanged( ObjectListModel source )
    {
        fireTableDataChanged();
    }

    /**
     * Single-row events, so the first and last row index are both the reported index.
     */
    public void objectInserted( ObjectListModel source, int index, Object object )
    {
        fireTableRowsInserted( index, index );
    }

    public void objectRemoved( ObjectListModel source, int index, Object object )
    {
        fireTableRowsDeleted( index, index );
    }

    /**
     * The changed object is located by its current index in the list; an object not in the list
     * (negative index) fires nothing.
     */
    public void objectChanged( O object )
    {
        int index = list.getIndex( object );
        if( index >= 0 )
        {
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Any bulk change repaints every row, the same as a list content change.
     */
    public void allObjectsChanged()
    {
        fireTableDataChanged();
    }
}
