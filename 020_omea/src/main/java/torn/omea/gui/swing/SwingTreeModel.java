/*
 * Adapts an ObjectTreeModel to Swing's tree model interface. Read queries such as children,
 * counts, indexes and leaf tests go straight to the wrapped tree. The adapter also registers
 * itself as a listener on that tree and on each given changes model, so their events become Swing
 * tree events. Insert and remove events rebuild the parent's path to the shared ROOT with
 * SwingModels.getTreePath, while change events first look up the object's parent and its index
 * there.
 */
package torn.omea.gui.swing;

import torn.gui.AbstractTreeModel;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeListener;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.utils.DebugUtils;
import torn.omea.utils.OmeaLogger;

public class SwingTreeModel extends AbstractTreeModel implements ObjectTreeListener, ObjectChangesListener< Object >
{
    @Override
    public Object getRoot()
    {
        // The root is always the shared ROOT constant rather than something the wrapped tree
        // supplies, which is also where SwingModels.getTreePath stops climbing.
        return ObjectTreeModel.ROOT;
    }

    private final ObjectTreeModel tree;

    /**
     * Listeners are added during construction, so events are relayed from then on; with no changes
     * models given, only tree events reach Swing.
     */
    public SwingTreeModel( ObjectTreeModel tree, ObjectChangesModel<Object>... changes )
    {
        this.tree = tree;
        tree.addObjectTreeListener( this );

        for( ObjectChangesModel<Object> changesModel : changes )
        {
            changesModel.addObjectChangesListener( this );
        }
    }

    @Override
    public int getChildCount( Object parent )
    {
        return tree.getChildCount( parent );
    }

    @Override
    public boolean isLeaf( Object node )
    {
        return tree.isLeaf( node );
    }

    @Override
    public Object getChild( Object parent, int index )
    {
        Object child = tree.getChild( parent, index );
        // A null child is still returned to the caller; it is only reported, and only when debug
        // output is enabled.
        if ( child == null && DebugUtils.isDebugEnabled() )
          OmeaLogger.getLogger( "torn.omea" ).warning( "Null returned for " + tree.getClass() + ".getChild(" + parent + ", " + index + ")" );

        return child;
    }

    @Override
    public int getIndexOfChild( Object parent, Object child )
    {
        return tree.getChildIndex( parent, child );
    }

    public void contentChanged()
    {
        // A whole-content change is reported as a structure change from the root, so Swing reloads
        // the entire tree.
        fireStructureChanged();
    }

    public void objectInserted( Object parent, int index, Object object )
    {
        // If the parent cannot be traced up to ROOT, getTreePath yields null and that null path is
        // what gets passed to the event.
        fireNodesInserted( SwingModels.getTreePath( tree, parent ), new int[] { index } );
    }

    public void objectRemoved( Object parent, int index, Object object )
    {
        fireNodesRemoved( SwingModels.getTreePath( tree, parent ), new int[] { index } );
    }

    /**
     * Only an object that has a parent and is listed by that parent fires an event; a null parent
     * or a child index of -1 ends the method silently.
     */
    public void objectChanged( Object object )
    {
        Object parent = tree.getParent( object );

        if( parent == null ) return;

        int child = tree.getChildIndex( parent, object );
        if( child == -1 ) return;

        fireNodesChanged( SwingModels.getTreePath( tree, parent ), new int[] { child } );
    }
    /**
     * Bulk change notifications from the changes models fire no tree event here.
     */
    public void allObjectsChanged() {}
}
