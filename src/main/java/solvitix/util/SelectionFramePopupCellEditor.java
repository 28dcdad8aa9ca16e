/*
 * Table cell editor that opens a pooled SelectionFrame instead of editing inline. When editing
 * starts it installs a selection delegate on the frame, centres the frame on the table and shows
 * it, while the cell itself only shows the rendered value. Picking an object stores it and stops
 * editing, which notifies the listeners so the table can read the pick through getCellEditorValue.
 * Editing starts on a double click or on any non-mouse event.
 */
package solvitix.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import palio.application.gui.SelectionFrame;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.WindowPopupProxy;
import torn.util.ListenerList;

/**
 * Extending the renderer lets the editor's component be the cell drawn as focused, since the real
 * input happens in the separate frame.
 */
final class SelectionFramePopupCellEditor extends DefaultTableCellRenderer
                                          implements TableCellEditor
{
    //==========================================================================
    //  Constructor
    //==========================================================================
    
    final WindowPopupProxy popupProxy;
    
    /**
     * The proxy's window must be a SelectionFrame, because getTableCellEditorComponent casts it.
     */
    public SelectionFramePopupCellEditor( WindowPopupProxy popupProxy )
    {
        this.popupProxy = popupProxy;
    }
    
    
    //==========================================================================
    //  Interfaces
    //==========================================================================
    
    private Object selectedItem = null;
        
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected,
                                                 int row, int column )
    {
        // Cleared on each edit so a pick from an earlier edit is never returned as this cell's
        // value.
        selectedItem = null;
        
        final SelectionFrame selctionFrame = (SelectionFrame)popupProxy.getWindow();
        // The delegate is replaced on every edit, which binds the shared frame to the current cell
        // only.
        selctionFrame.setSelectionDelegate( new SelectionDelegate()
        {
                public void objectSelected( Object object )
                {
                    selectedItem = object;
                    stopCellEditing();
                }
        } );
        
        GUIUtils.centerOn( selctionFrame, table );
        selctionFrame.setVisible( true );
        // Passing true for hasFocus draws the cell as focused while the frame is open.
        return getTableCellRendererComponent( table, value, isSelected, true, row, column );
    }

        
    public Object getCellEditorValue()
    {
        return selectedItem;
    }

        
    public boolean isCellEditable( EventObject anEvent )
    {
        // A single click returns false and a double click true; keyboard and programmatic starts
        // are always allowed.
        if( anEvent instanceof MouseEvent )
            return ((MouseEvent)anEvent).getClickCount() >= 2;
        else
            return true;
    }
    
        
    public boolean shouldSelectCell( EventObject anEvent )
    {
        return true;
    }
    
        
    private ListenerList listeners = new ListenerList( true );
        
    public boolean stopCellEditing()
    {
        // With nothing picked the edit is cancelled so the cell keeps its value.
        if( selectedItem == null )
        {
            cancelCellEditing();
            return true;
        }
        // JTable's editingStopped reads getCellEditorValue, so selectedItem must be set before the
        // listeners are told.
        ChangeEvent event = new ChangeEvent( this );
        Iterator l = listeners.iterator();
        while( l.hasNext() )
             ((CellEditorListener)l.next()).editingStopped( event );
        // Stopping never refuses.
        return true;
    }
        
        
    /**
     * Listeners get editingCanceled, and the table keeps its old value.
     */
    public void cancelCellEditing()
    {
        ChangeEvent event = new ChangeEvent( this );
        Iterator l = listeners.iterator();
        while( l.hasNext() )
             ((CellEditorListener)l.next()).editingCanceled( event );
    }
        
    public void addCellEditorListener( CellEditorListener l )
    {
        listeners.add( l );
    }
    
        
    public void removeCellEditorListener( CellEditorListener l )
    {
        listeners.remove( l );
    }

}
