/*
 * Adds column sorting to SwingTableModel. sortTable asks the column model for the chosen column's
 * extractor and picks the default ascending or descending comparator. It then hands both to the
 * sorter, which reorders the rows.
 */
package torn.omea.gui.swing;

import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.SortableModel;
import torn.omea.gui.models.lists.ObjectListModel;

class SwingSortableTableModel< O > extends SwingTableModel< O > implements ExtendedTableModel
{
    /**
     * Held apart from the row list passed to the superclass; createSortableTable supplies the same
     * object for both.
     */
    private final SortableModel< O > sorter;
    private final ObjectColumnModel< O > content;

    public SwingSortableTableModel( ObjectListModel< O > collection, SortableModel< O > sorter, ObjectColumnModel< O > content )
    {
        super( collection, content );
        this.sorter = sorter;
        this.content = content;
    }

    @Override
    public boolean isSortingEnabled()
    {
        return true;
    }

    public void sortTable( int columnIndex, boolean ascending )
    {
        sorter.sortUsingModels( content.extractColumn( columnIndex ), ascending ? Comparators.default_ascending : Comparators.default_descending );
    }
}
