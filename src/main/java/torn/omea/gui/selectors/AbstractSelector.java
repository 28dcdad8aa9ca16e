/*
 * Holds two lazily created listener lists for a selector and notifies them in registration order:
 * one list hears bulk changes to the selected set, the other hears changes of the single selected
 * object.
 */
package torn.omea.gui.selectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSelector<O> implements Selector<O>
{
/************************************* SelectionListener ****************************/
    private List<SelectionListener<O>> selectionListeners = null;

    public void addSelectionListener( SelectionListener<O> l )
    {
        if ( selectionListeners == null )
            selectionListeners = new ArrayList<SelectionListener<O>>( 1 );
        selectionListeners.add( l );
    }

    public void removeSelectionListener( SelectionListener<O> l )
    {
        // Removing a listener that was never added, or removing it twice, throws instead of being
        // ignored.
        if ( selectionListeners == null || !selectionListeners.remove( l ) )
            throw new RuntimeException( "Listener has not been registered" );
    }

    protected void fireSelectionChanged( )
    {
        if ( selectionListeners != null )
        {
            // The list is iterated directly, so a listener that adds or removes listeners during
            // the event makes the ArrayList iterator throw ConcurrentModificationException.
            for ( SelectionListener<O> listener : selectionListeners )
                listener.selectionChanged( );
        }
    }

    protected void fireSomeSelectionAdded( Collection<O> items )
    {
        // Wraps rather than copies items, so listeners share one read-only view that still follows
        // later changes to the caller's collection.
        Collection<O> unmodifiable = Collections.unmodifiableCollection( items );
        if ( selectionListeners != null )
        {
            for ( SelectionListener<O> listener : selectionListeners )
                listener.someSelectionAdded( unmodifiable );
        }
    }

    protected void fireSomeSelectionRemoved( Collection<O> items )
    {
        Collection<O> unmodifiable = Collections.unmodifiableCollection( items );
        if ( selectionListeners != null )
        {
            for ( SelectionListener<O> listener : selectionListeners )
                listener.someSelectionRemoved( unmodifiable );
        }
    }

/************************************* SelectedObjectListener ************************/
    private List<SelectedObjectListener<O>> selectedObjectListeners = null;

    public void addObjectSelectionListener( SelectedObjectListener<O> l )
    {
        if ( selectedObjectListeners == null )
            selectedObjectListeners = new ArrayList<SelectedObjectListener<O>>( 1 );
        selectedObjectListeners.add( l );
    }

    public void removeObjectSelectionListener( SelectedObjectListener<O> l )
    {
        if ( selectedObjectListeners == null || !selectedObjectListeners.remove( l ) )
            throw new RuntimeException( "Listener has not been registered" );
    }

    protected void fireSelectedObjectChanged( O last, O next )
    {
        if ( selectedObjectListeners != null )
        {
            // last and next are passed as given; either may be null when focus is gained or lost.
            for ( SelectedObjectListener<O> listener : selectedObjectListeners )
                listener.selectedObjectChanged( last, next );
        }
    }

}
