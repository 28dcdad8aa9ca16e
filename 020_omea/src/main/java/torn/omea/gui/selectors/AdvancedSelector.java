/*
 * Keeps a set of selected objects and one focused item for a Swing selector, and keeps both
 * consistent with the ObjectSetModel of selectable objects it listens to. Selected objects that
 * leave the selectable set are parked in a back selection and restored when they return, and the
 * focused item is parked the same way in backSelected. User-driven methods clear the parked state
 * first, while model callbacks keep it. Each of them ends in checkSelected, which re-derives the
 * focused item and fires listener events through the base class.
 */
package torn.omea.gui.selectors;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;

public abstract class AdvancedSelector<O> extends AbstractSelector<O> implements ObjectSetListener<O>
{
    private final Set<O> selection = new HashSet<O>( );
    /**
     * Objects that were selected but are not in the selectable model right now; contentChanged and
     * objectInserted move them back into selection when they reappear.
     */
    private final Set<O> backSelection = new HashSet<O>( );
    /**
     * Live read-only view of selection returned by getSelectedItems, so callers see later changes
     * rather than a snapshot.
     */
    private final Collection<O> unmodifiableSelection = Collections.unmodifiableSet( selection );

    /**
     * Focused item, taken from selection by checkSelected; backSelected remembers it while it is
     * missing from the model so it can be refocused when it returns.
     */
    private O selected = null;
    private O backSelected = null;
    // ---------------------------------------------------
    private void clearBackstage( )
    {
        // Runs at the start of each user-driven change, so an explicit selection forgets objects
        // that were waiting to come back.
        backSelection.clear();
        backSelected = null;
    }

    // ---------------------------------------------------
    protected final JComponent control;
    protected final JComponent pane;
    private final ObjectSetModel<O> selectable;

    /**
     * The listener is registered before initializeDataModel runs. Because that abstract method is
     * called from this constructor, a subclass override runs before the subclass's own field
     * initializers and constructor body. A null selectable model skips registration.
     */
    protected AdvancedSelector( JComponent control, JComponent pane, ObjectSetModel<O> selectable )
    {
        this.control = control;
        this.pane = pane;
        this.selectable = selectable;
        if ( selectable != null )
            selectable.addObjectSetListener( this );
        initializeDataModel( );
    }

    protected abstract void initializeDataModel( );

    /**
     * Reconciles both sets with the model's new content. Example: selection {a,b}, back {c}, model
     * now holds a and c; b is collected, c moves into selection, then b is parked, giving
     * selection {a,c} and back {b}. Parked objects are added only after the second loop, so that
     * loop sees only objects already waiting. One selectionChanged event covers everything.
     */
    public void contentChanged( )
    {
        boolean selectionChanged = false;

        List<O> selectedToBack = null;
        for ( Iterator<O> i = selection.iterator(); i.hasNext(); )
        {
            O object = i.next( );            
            if ( selectable.contains( object ) )
                continue;
            i.remove( );
            if ( selectedToBack == null )
                selectedToBack = new LinkedList<O>( );
            selectedToBack.add( object );

            selectionChanged = true;
        }

        for ( Iterator<O> i = backSelection.iterator(); i.hasNext(); )
        {
            O object = i.next( );
            if ( !selectable.contains( object ) )
                continue;
            i.remove( );
            // In single-selection mode each restored object replaces the current selection, so
            // only the last one restored stays, and the replaced ones are dropped rather than
            // parked.
            if ( !multipleSelectionEnabled )
                selection.clear( );
            selection.add( object );

            selectionChanged = true;
        }

        if ( selectedToBack != null )
            backSelection.addAll( selectedToBack );

        if ( selectionChanged )
            fireSelectionChanged( );

        checkSelected( false );
    }

    protected O defaultObject( )
    {
        // selection is a HashSet, so this is whichever element comes first in hash order, not the
        // earliest selected.
        return selection.isEmpty( ) ? null : selection.iterator( ).next( );
    }

    /**
     * A user action that drops the focused item moves focus to defaultObject and forgets
     * backSelected; a model change instead parks it in backSelected and leaves focus empty. With
     * no focus, a parked item that is selected again regains focus, a parked item still missing
     * keeps focus empty, and otherwise a default object is taken when the selection is not empty.
     */
    private void checkSelected( boolean userAction )
    {
        if ( selected != null )
        {
            if ( !selection.contains( selected ) )
            {
                if ( userAction )
                {
                    O defaultObject = defaultObject( );
                    backSelected = null;
                    O old = selected;
                    selected = defaultObject;
                    fireSelectedObjectChanged( old, selected );
                }
                else
                {
                    backSelected = selected;
                    selected = null;
                    fireSelectedObjectChanged( backSelected, null );
                }
            }
        }
        else
        {
            if ( backSelected != null && selection.contains( backSelected ) )
            {
                O old = selected;
                selected = backSelected;
                backSelected = null;
                fireSelectedObjectChanged( old, selected );
            }
            else
            {
                if ( backSelected != null )
                    return; // Stay without selection while the remembered item is missing
                if ( selection.isEmpty( ) )
                    return;
                selected = defaultObject( );
                fireSelectedObjectChanged( null, selected );
            }
        }
    }

    public void objectInserted( O object )
    {
        // In single-selection mode with something already selected, the object only leaves the
        // back set and is not selected.
        if ( !backSelection.contains( object ) )
            return;

        backSelection.remove( object );

        if ( !multipleSelectionEnabled && !selection.isEmpty( ) )
             return;
        selection.add( object );
        fireSomeSelectionAdded( Collections.singleton( object ) );

        checkSelected( false );
    }

    public void objectRemoved( O object )
    {
        // Parks a selected object so it is restored if the model reinserts it; checkSelected runs
        // even when the object was not selected.
        if ( selection.contains( object ) )
        {
            selection.remove( object );
            backSelection.add( object );
            fireSomeSelectionRemoved( Collections.singleton( object ) );
        }
        checkSelected( false );
    }

    private void clearIfSingleSelection( )
    {
        if ( !multipleSelectionEnabled && !selection.isEmpty( ) )
        {
            Collection<O> old = Collections.singleton( selection.iterator( ).next( ) );
            selection.clear( );
            fireSomeSelectionRemoved( old );
        }
    }

    protected abstract void scrollToSelectedItem( O item );

    private final SmartSwingDispatcher scrollerToSelectedItem = new SmartSwingDispatcher( )
    {
        // Reads selected when it runs, so it scrolls to whatever is focused at that moment and
        // does nothing when focus is empty.
        protected void dispatchEvent( )
        {
            if ( selected != null )
                scrollToSelectedItem( selected );
        }
    };

    protected void scheduleScrollingToSelectedItem( )
    {
        scrollerToSelectedItem.invokeLater( );
    }

    public O getSelectedItem( )
    {
        return selected;
    }

    public void setSelectedItem( O item )
    {
        setSelectedItems( item != null ? Collections.singleton( item ) : Collections.<O>emptySet( ) );
    }

    protected void addSelectedItem( O item )
    {
        clearBackstage( );
        clearIfSingleSelection( );

        selection.add( item );
        fireSomeSelectionAdded( Collections.singleton( item ) );
        checkSelected( true );
    }

    protected void removeSelectedItem( O item )
    {
        clearBackstage( );

        selection.remove( item );
        fireSomeSelectionRemoved( Collections.singleton( item ) );
        checkSelected( true );
    }

    protected void addSelectedItems( Collection<O> items )
    {
        // In single-selection mode only the first element the collection iterates is kept and
        // reported; an empty collection then makes iterator().next() throw NoSuchElementException.
        clearBackstage( );

        clearIfSingleSelection( );
        if ( multipleSelectionEnabled )
            selection.addAll( items );
        else
        {
            O one = items.iterator( ).next( );
            selection.add( one );
            items = Collections.singleton( one );
        }

        fireSomeSelectionAdded( items );
        checkSelected( true );
    }

    protected void removeSelectedItems( Collection<O> items )
    {
        clearBackstage( );
        selection.removeAll( items );
        fireSomeSelectionRemoved( items );
        checkSelected( true );
    }

    public int getSelectedItemCount( )
    {
        return selection.size( );
    }

    public boolean isSelected( O object )
    {
        return selection.contains( object );
    }

    public Collection<O> getSelectedItems( )
    {
        return unmodifiableSelection;
    }

    public void setSelectedItems( Collection<O> items )
    {
        // The old contents are copied before clearing so the removal event carries them. Items
        // missing from a non-null selectable model are parked. In single-selection mode the first
        // selectable item is taken and the loop stops, so later items are neither selected nor
        // parked; in multiple mode one added event carries the whole new selection, even when
        // empty.
        clearBackstage( );

        List<O> old = selection.isEmpty( ) ? null : new ArrayList<O>( selection );
        selection.clear( );
        if ( old != null )
            fireSomeSelectionRemoved( old );

        for ( O object : items )
        {
            if ( selectable != null && !selectable.contains( object ) )
            {
                backSelection.add( object );
                continue;
            }

            selection.add( object );
            if ( !multipleSelectionEnabled )
            {
                fireSomeSelectionAdded( Collections.singleton( object )  );
                break;
            }
        }

        if ( multipleSelectionEnabled )
            fireSomeSelectionAdded( unmodifiableSelection );

        checkSelected( true );
    }

    public JComponent getControl( )
    {
        return control;
    }

//*************************** AutoSelectionEnabled *******************************************
    private boolean autoSelectionEnabled = false;

    public boolean isAutoSelectionEnabled( )
    {
        return autoSelectionEnabled;
    }

    public void setAutoSelectionEnabled( boolean autoSelectionEnabled )
    {
        this.autoSelectionEnabled = autoSelectionEnabled;
    }

    public JComponent getPane( )
    {
        return pane;
    }
    

    private boolean multipleSelectionEnabled = false;

    public void setMultipleSelectionEnabled( boolean enable )
    {
        // Turning multiple selection off reduces the selection to the focused item, or to nothing
        // when no item is focused.
        multipleSelectionEnabled = enable;
        if ( !multipleSelectionEnabled )
            setSelectedItem( selected );
    }

    public boolean isMultipleSelectionEnabled( )
    {
        return multipleSelectionEnabled;
    }

    // Brings the window to front and shows the menu at the mouse position
    protected void showMenuLater( final JPopupMenu menu , final MouseEvent e )
    {
        SwingUtilities.invokeLater( new Runnable( )
        {
            public void run( )
            {
                SwingUtilities.windowForComponent( control ).toFront();
                control.requestFocus();
                // The event's coordinates are used in control's coordinate space, so e is expected
                // to come from control.
                menu.show( control, e.getX(), e.getY() );
            }
        } );
    }

}
