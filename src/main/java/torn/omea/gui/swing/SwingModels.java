/*
 * Factory methods wrap the object list, table and tree models and their presentations into Swing
 * model and renderer types. getTreePath turns a tree element into a Swing TreePath by climbing
 * parents from the element up to ObjectTreeModel.ROOT. It collects them in one static list that
 * each call clears and then reverses so the path runs root first. Because that list is shared
 * state, the method only gives correct paths when calls do not run at the same time.
 */
package torn.omea.gui.swing;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class SwingModels
{
    public static < O > ListModel createList( ObjectListModel< O > list, ObjectChangesModel< O > changes )
    {
        return new SwingListModel( list, changes );
    }

    public static TableModel createTable( ObjectListModel list, ObjectColumnModel content )
    {
        return new SwingTableModel( list, content );
    }

    public static TableModel createSortableTable( SetBasedListModel list, ObjectColumnModel content )
    {
        // The same SetBasedListModel is passed both as the row list and as the sorter, so sorting
        // reorders exactly the rows the table shows.
        return new SwingSortableTableModel( list, list, content );
    }

    public static TreeModel createTree( ObjectTreeModel tree, ObjectChangesModel<?>... changes )
    {
        // The cast turns the wildcard-typed varargs array into the raw-typed array the
        // SwingTreeModel constructor accepts; the same array object is handed over.
        return new SwingTreeModel( tree, (ObjectChangesModel[]) changes );
    }

    public static ListCellRenderer createListRenderer( ObjectPresentation<?> presentation )
    {
        return new GenericListRenderer3( presentation );
    }

    public static TableCellRenderer createTableRenderer( ObjectPresentation<?> presentation )
    {
        return new GenericTableRenderer2( presentation );
    }

    public static TreeCellRenderer createTreeRenderer( ObjectPresentation<?> presentation )
    {
        return new GenericTreeRenderer2( presentation );
    }

    /**
     * Scratch list reused by every getTreePath call instead of allocating a new one each time.
     */
    private static final ArrayList pathTempStore = new ArrayList();

    public static TreePath getTreePath( ObjectTreeModel tree, Object structureElement )
    {
        // Cleared first because the previous call's elements are still in the shared list.
        pathTempStore.clear();

        while ( structureElement != ObjectTreeModel.ROOT )
        {
            // Reaching null before ROOT means the element is not attached under the root, so no
            // path is returned. Example: for c whose parent is b, whose parent is ROOT, the list
            // collects c, b, then ROOT, and after reversing reads ROOT, b, c.
            if (structureElement == null)
                return null;

            pathTempStore.add( structureElement );
            structureElement = tree.getParent( structureElement );
        }

        pathTempStore.add( ObjectTreeModel.ROOT );

        Collections.reverse( pathTempStore );

        // toArray produces a new array, so the returned TreePath is unaffected when the scratch
        // list is cleared by the next call.
        return new TreePath( pathTempStore.toArray() );
    }
}
