/*
 * Builds a sorted tree model from a flat ObjectSetModel: each object's parent comes from
 * getParentFunction, and sibling order comes from sortBy values compared by sortMethod. Each
 * object gets a Data node, found through objectToData, which links to its parent and keeps a
 * sorted child list searched by binary search. Objects whose parent has no node hang under the
 * synthetic root, reported as ROOT, and rootChildsReparent moves them once the parent appears.
 * Listener methods must run on the Swing event dispatch thread; while a transfer is WAITING, nodes
 * are marked invalid or a rebuild is deferred, and refresher catches up after the transfer
 * completes.
 */
package torn.omea.gui.models.trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.SortableModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.utils.DebugUtils;

public class SetBasedTreeModel<O> extends AbstractObjectTreeModel implements SortableModel, ObjectSetListener, ObjectChangesListener, ObjectTransferListener
{
    private final ObjectSetModel source;
    
    public ObjectSetModel getSource( )
    {
        return source;
    }

    /**
     * Moves each root child whose parent object now has a node other than root under that node. It
     * iterates a copy because hide and show edit root.childs. A parent result that is still
     * unavailable leaves the child under root until a later pass.
     */
    private final SmartSwingDispatcher rootChildsReparent = new SmartSwingDispatcher( )
    {
        protected void dispatchEvent( )
        {
            assert root != null;
            if ( root.childs == null )
                return;
            for ( Data rootChild : new ArrayList<Data>( root.childs ) )
            {
                try
                {
                    Object childParent = getParentFunction.getResult( rootChild.object );
                    if ( childParent == null )
                        continue;
                    Data childParentData = getDataForObject( childParent );
                    if ( childParentData == null || childParentData == root )
                        continue;
                    rootChild.hide( );
                    rootChild.parent = childParentData;
                    rootChild.show( );
                }
                catch ( ResultUnavailableException e )
                {
                    ;
                }
            }
        }
    };

    /**
     * Node for one object. Its position in parent.childs depends on valueToCompare, unavailable
     * and the object's hash, so it must be hidden before any of these change and shown again
     * after, or binary search can no longer find it.
     */
    private class Data implements Comparable<Data>
    {
        private final Object object;
        private boolean isValid = true;
        private Object valueToCompare;
        /**
         * Starts true, so a new node sorts as unavailable until refresh reads its sort value.
         */
        private boolean unavailable = true;

        private Data parent = null;
        private ArrayList<Data> childs = null;
        private final long serial = dataSerial++;

        public Data( Object id )
        {
            // Only the root may wrap a null object; it is built while the root field is still
            // null.
            assert id != null || root == null;
            object = id;
        }

        /**
         * Nodes with an available sort value come before unavailable ones. Ties fall back to the
         * hash codes and then to creation order, so two distinct nodes never compare as 0.
         */
        public int compareTo( Data o )
        {
            if ( unavailable )
                return ( !o.unavailable ) ? 1 : compareIdentity( o );
            else
            {
                if ( o.unavailable )
                    return -1;
                int result = sortMethod.compare( valueToCompare, o.valueToCompare );
                if ( result != 0 )
                    return result;
                else
                    return compareIdentity( o );
            }
        }

        /**
         * Example: equal hashes with serials 3 and 5 give -1, so the older node sorts first.
         */
        private int compareIdentity( Data o )
        {
            int h1 = object.hashCode( );
            int h2 = o.object.hashCode( );
            if ( h1 != h2 )
                return h1 < h2 ? -1 : 1;
            return serial < o.serial ? -1 : ( serial == o.serial ? 0 : 1 );
        }

        public void hide( )
        {
            // Searches with the node's current sort key. A node without a parent, or not found in
            // its list, is left alone. The removal event fires only when the parent chain reaches
            // root.
            if ( parent == null || parent.childs == null )
                return;
            int indexOf = Collections.binarySearch( parent.childs, this );
            if ( indexOf < 0 )
                return;
            parent.childs.remove( indexOf );
            if ( isVisible( ) )
                fireObjectRemoved( parent, indexOf, this );
        }
        private boolean isVisible()
        {
            // True only when the parent links lead to root; a node in a detached subtree is
            // invisible.
            if ( this == root )
                return true;
            if ( parent == null )
                return false;                
            return parent.isVisible( );
        }

        public void show( )
        {
            assert parent != null ;
            if ( parent.childs == null )
                parent.childs = new ArrayList<Data>( 2 );
            // A result of -3 means insertion point 2; a node already present is not added twice.
            // Each insertion schedules rootChildsReparent because the new node may be the parent
            // some root child was waiting for.
            int indexOf = Collections.binarySearch( parent.childs, this );
            if ( indexOf >= 0 )
                return;
            indexOf = -indexOf - 1;
            parent.childs.add( indexOf, this );
            if ( isVisible() )
                fireObjectInserted( parent, indexOf, this );
            rootChildsReparent.invokeLater( );
        }

        public void refresh( )
        {
            // An unavailable parent result marks the node invalid and leaves it in place for
            // refresher to retry. A parent object with no node puts the node under root.
            isValid = true;
            Object newParent;
            try
            {
                newParent = getParentFunction.getResult( object );
            }
            catch ( ResultUnavailableException e )
            {
                isValid = false;
                return;
            }
            if ( parent == null || !equals( parent.object, newParent ) )
            {
                hide( );
                parent = objectToData.get( newParent );
                if ( parent == null )
                    parent = root;
            }

            Object newValueToCompare = null;
            try
            {
                newValueToCompare = sortBy.getResult( object );
                if ( !equalsWithTemporary( unavailable, valueToCompare, false, newValueToCompare ) )
                {
                    hide( );
                    valueToCompare = newValueToCompare;
                    unavailable = false;
                }
            }
            catch ( ResultUnavailableException e )
            {
                // An unavailable sort value is stored as null and sorts after available ones; if
                // the value was already unavailable, the node does not move.
                if ( !equalsWithTemporary( unavailable, valueToCompare, true, newValueToCompare ) )
                {
                    hide( );
                    valueToCompare = newValueToCompare;
                    unavailable = true;
                }
            }
            show( );
        }

        private boolean equalsWithTemporary( boolean u1, Object o1, boolean u2, Object o2 )
        {
            // Two available values compare by equals, two unavailable ones are always equal, and a
            // mixed pair differs.
            if ( !u1 && !u2 )
                return equals( o1, o2 );
            return u1 && u2;
        }

        private boolean equals( Object o1, Object o2 )
        {
            if ( o1 == null || o2 == null )
                return o1 == null && o2 == null;
            return o1.equals( o2 );
        }
    }

    private long dataSerial;
    private HashMap<Object, Data> objectToData = new HashMap<Object, Data>( );
    private final Data root = new Data( null );
    
    private ObjectFunctionModel sortBy;
    private Comparator sortMethod;
    private final ObjectFunctionModel getParentFunction;

    /**
     * False while a full rebuild is pending because one was requested during a WAITING transfer;
     * checkObject ignores single changes until refresher rebuilds.
     */
    private boolean isAllValid = true;

    public SetBasedTreeModel( ObjectSetModel set, ObjectFunctionModel getParentFunction, ObjectFunctionModel sortBy, Comparator sortMethod )
    {
        this.source = set;
        
        this.sortMethod = sortMethod;
        this.sortBy = sortBy;
        this.getParentFunction = getParentFunction;

        sortBy.addObjectChangesListener( this );
        getParentFunction.addObjectChangesListener( this );
        addObjectTransferListener( this );
        useAnotherTransfers( set );
        useAnotherTransfers( sortBy );
        useAnotherTransfers( getParentFunction );

        // With ignoreFire set, refreshLocal skips fireContentChanged for the initial build, and
        // the set listener is added only afterwards.
        ignoreFire = true;
        try
        {
            refreshLocal( );
        }
        finally
        {
            ignoreFire = false;
        }
        set.addObjectSetListener( this );
    }

    public void sortUsingModels( ObjectFunctionModel sortBy, Comparator sortMethod )
    {
        // Moves listener and transfer registration from the old sort model to the new one, then
        // rebuilds because every sibling order may change.
        this.sortBy.removeObjectChangesListener( this );
        dropAnotherTransfers( this.sortBy );
        this.sortBy = sortBy;
        this.sortBy.addObjectChangesListener( this );
        useAnotherTransfers( sortBy );
        this.sortMethod = sortMethod;
        refreshLocal( );
    }

    private Data getDataForObject( Object object )
    {
        assert object != null;
        // ROOT maps to the root node; any other object yields its node, or null when it is not in
        // the tree.
        if ( object == ROOT )
            return root;
        else
            return objectToData.get( object );
    }
    private Object getObjectForData( Data data )
    {
        if ( data == null )
            return null;
        if ( data == root )
            return ROOT;
        else
            return data.object;
    }

    private void refreshLocal( )
    {
        // During a WAITING transfer this only marks the tree invalid and keeps the old nodes.
        // Otherwise nodes are rebuilt in source order, so a child seen before its parent first
        // goes under root and is later moved by rootChildsReparent.
        DebugUtils.concurrentModificationCheck( concurrentModificationLock );
        if ( !SwingUtilities.isEventDispatchThread( ) )
            throw new IllegalThreadStateException( "Not a dispatch thread" );

        if ( getObjectTransferState( ) == ObjectTransferState.WAITING )
        {
            isAllValid = false;
            return;
        }
        isAllValid = true;

        root.childs = null;
        objectToData.clear( );
        if ( ignoreFire )
        {
            for ( Object o : source.getObjects( ) )
                checkObject( o, true );
        }
        else
        {
            ignoreFire = true;
            try
            {
                for ( Object o : source.getObjects( ) )
                    checkObject( o, true );
            }
            finally
            {
                ignoreFire = false;
            }
            fireContentChanged( );
        }
    }

    private void checkObject( Object id, boolean shouldBeDisplayed )
    {
        // Removing a node detaches its children and refreshes them, which puts them under root
        // because the removed object no longer has a node; during a WAITING transfer they are only
        // marked invalid instead.
        if ( !isAllValid )
            return;

        Data data = objectToData.get( id );
        if ( !shouldBeDisplayed )
        {
            if ( data == null )
                return;
            data.hide( );
            data.parent = null;
            objectToData.remove( id );

            if ( data.childs == null )
                return;
            for ( Data child : data.childs )
                child.parent = null;

            if ( getObjectTransferState( ) == ObjectTransferState.WAITING )
            {
                for ( Data child : data.childs )
                    child.isValid = false;
            }
            else
            {
                for ( Data child : data.childs )
                    child.refresh( );
            }
            return;
        }

        if ( data == null )
        {
            data = new Data( id );
            objectToData.put( id, data );
        }

        // A new or changed node is not placed while data is waiting; it stays invalid until
        // refresher runs.
        if ( getObjectTransferState( ) == ObjectTransferState.WAITING )
        {
            data.isValid = false;
            return;
        }

        data.refresh( );
    }

    public void objectChanged( Object object )
    {
        DebugUtils.concurrentModificationCheck( concurrentModificationLock );
        if ( !SwingUtilities.isEventDispatchThread( ) )
            throw new IllegalThreadStateException( "Not a dispatch thread" );

        // A change to an object outside the source removes its node, if it has one.
        checkObject( object, source.contains( object ) );
    }

    public void allObjectsChanged( )
    {
        refreshLocal( );
    }

    public void contentChanged( )
    {
        refreshLocal( );
    }

    public void objectInserted( Object object )
    {
        DebugUtils.concurrentModificationCheck( concurrentModificationLock );
        if ( !SwingUtilities.isEventDispatchThread( ) )
            throw new IllegalThreadStateException( "Not a dispatch thread" );

        checkObject( object, true );
    }

    public void objectRemoved( Object object )
    {
        DebugUtils.concurrentModificationCheck( concurrentModificationLock );
        if ( !SwingUtilities.isEventDispatchThread( ) )
            throw new IllegalThreadStateException( "Not a dispatch thread" );

        checkObject( object, false );
    }

    public boolean isLeaf( Object parent )
    {
        // ROOT is never a leaf, even with no children.
        if ( parent == ROOT )
            return false;
        Data parentData = getDataForObject( parent );
        return parentData.childs == null || parentData.childs.size( ) == 0;
    }

    public int getChildCount( Object parent )
    {
        Data parentData = getDataForObject( parent );
        return parentData.childs == null ? 0 : parentData.childs.size( );
    }

    public Object getChild( Object parent, int index )
    {
        return getObjectForData( getDataForObject( parent ).childs.get( index ) );
    }

    public int getChildIndex( Object parent, Object child )
    {
        Data childData = getDataForObject( child );
        Data parentData = getDataForObject( parent );
        // Returns -1 when either object has no node or the child is not in that parent's list.
        if ( childData == null || parentData == null )
            return -1;
        if ( parentData.childs == null )
            return -1;
        int indexOf = Collections.binarySearch( parentData.childs, childData );
        return indexOf < 0 ? -1 : indexOf;
    }

    public Object getParent( Object child )
    {
        Data childData = getDataForObject( child );
        // Top-level nodes report ROOT as parent; the root and unknown objects report null.
        return childData == null ? null : getObjectForData( childData.parent );
    }

    private void fireObjectInserted( Data parent, int index, Data object )
    {
        fireObjectInserted( getObjectForData( parent ), index, getObjectForData( object ) );
    }

    private void fireObjectRemoved( Data parent, int index, Data object )
    {
        fireObjectRemoved( getObjectForData( parent ), index, getObjectForData( object ) );
    }

    public void objectTransferStarted( )
    {
    }

    private final SmartSwingDispatcher refresher = new SmartSwingDispatcher( )
    {
        public void dispatchEvent( )
        {
            // After a transfer completes, runs the deferred full rebuild if one is pending,
            // otherwise refreshes only nodes marked invalid.
            if ( !isAllValid )
                refreshLocal( );
            else
            {
                for ( Data object : objectToData.values( ) )
                {
                    if ( !object.isValid )
                        object.refresh( );
                }
            }
        }
    };

    public void objectTransferCompleted( )
    {
        refresher.invokeLater( );
    }

    public void objectTransferFailed( )
    {

    }

    public void objectTransferError( OmeaException ex )
    {

    }
}
