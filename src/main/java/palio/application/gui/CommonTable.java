/*
 * A JTable with sortable headers, banded rows and column sizes taken from the model. The model is
 * kept in `extended` only when it is an ExtendedTableModel, and sorting works only if that model
 * also allows it. A shared header renderer draws each title next to an ascending, descending or
 * gray icon. ClickDelegate treats a press and release on the same header column as a click and
 * calls setSortedColumn. That method repaints the old and new header cells, stores the column and
 * direction, and asks the model to sort. prepareRenderer swaps default cell backgrounds for
 * alternating row colors.
 */
package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.StaticListModel;
import torn.omea.gui.swing.ExtendedTableModel;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

public class CommonTable extends JTable
{
    private ExtendedTableModel extended;	// null if this is *not* extended table model

    //
    // Cell & border icons
    //

    private static final Icon ascendingSortedIcon = ResourceManager.getIcon("sorted-ascending.gif");
    private static final Icon descendingSortedIcon = ResourceManager.getIcon("sorted-descending.gif");
    private static final Icon unsortedIcon = ResourceManager.getIcon("sorted-gray.gif");
    /**
     * Taken from the look and feel once, when the class loads, so custom header cells use the
     * standard header border.
     */
    private static final Border headerBorder = UIManager.getBorder( "TableHeader.cellBorder" );

    public CommonTable( TableModel model_ )
    {
        // JTable's constructor already calls the overridden setModel and builds columns, but
        // headerCellRenderer is not assigned yet at that point, so the header renderers are
        // installed again below.
        super( model_ );

        if (isSortingEnabled())
            installHeaderRenderers();

        setAutoResizeMode( AUTO_RESIZE_LAST_COLUMN );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Sort indexes are compared as model indexes against view positions in several places;
        // this holds only because columns cannot be reordered.
        getTableHeader().setReorderingAllowed( false );

        // One object serves as both mouse and motion listener, so press state is shared between
        // press, drag and release.
        ClickDelegate delegate = new ClickDelegate();
        getTableHeader().addMouseListener( delegate );
        getTableHeader().addMouseMotionListener( delegate );
    }

    @Override
	public void setModel( TableModel model_ )
    {
        // Must be set before super.setModel, because that call rebuilds the columns and
        // createDefaultColumnsFromModel reads `extended`.
        extended = model_ instanceof ExtendedTableModel ? (ExtendedTableModel) model_ : null;

        super.setModel( model_ );

        // Runs later on the event thread, after construction has finished. Column -1 only repaints
        // the old sorted header cell and forgets the sort; the model is not asked to sort.
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    setSortedColumn( -1, false );
                }
            }
        );
    }

    public boolean isSortingEnabled()
    {
        return extended != null && extended.isSortingEnabled();
    }

    @Override
	public void createDefaultColumnsFromModel()
    {
        super.createDefaultColumnsFromModel();

        TableColumnModel tcm = getColumnModel();

        // Rebuilt columns get fresh TableColumns without the custom header renderer, so it is
        // installed again each time.
        if (isSortingEnabled() && tcm.getColumnCount() > 0)
            installHeaderRenderers();

        int columnCount = getColumnCount();

        for (int column=0; column < columnCount; column++)
        {
            TableColumn tc = tcm.getColumn(column);

            // Column indexes match model indexes here because the columns were just created in
            // model order.
            TableCellRenderer tcr = extended != null ? extended.getColumnPreferredRenderer( column ) : null;
            if (tcr != null)
                tc.setCellRenderer( tcr );

            if (extended != null)
            {
                int minWidth = extended.getColumnMinWidth(column);
                // -1 means the model gives no value and JTable's default is kept. For example, min
                // 40, preferred -1 and max -1 sets only the minimum width.
                if (minWidth != -1) tc.setMinWidth(minWidth);

                int prefWidth = extended.getColumnPreferredWidth(column);
                if (prefWidth != -1) tc.setPreferredWidth(prefWidth);

                int maxWidth = extended.getColumnMaxWidth(column);
                if (maxWidth != -1) tc.setMaxWidth(maxWidth);
            }
        }
    }

    public TableCellRenderer getDefaultRenderer( Class<?> columnClass )
    {
        // Fall back to the Object.class renderer when none is registered
        TableCellRenderer renderer = super.getDefaultRenderer( columnClass );
        return renderer != null ? renderer : super.getDefaultRenderer( Object.class );
    }

    public TableCellEditor getDefaultEditor( Class<?> columnClass )
    {
        TableCellEditor editor = super.getDefaultEditor( columnClass );
        // Uses the same fallback as getDefaultRenderer, so any column class without its own editor
        // gets the Object.class editor.
        return editor != null ? editor : super.getDefaultEditor( Object.class );
    }

    //
    // Sort handling
    //

    protected final boolean isSorted()
    {
        // -1 is the value meaning no column is sorted.
        return getSortedColumn() != -1;
    }

    private int sortedColumn = -1;
    private boolean ascending;

    protected int getSortedColumn()
    {
        return sortedColumn;
    }

    protected boolean isSortedAscending()
    {
        // Reports false whenever no ExtendedTableModel is installed, whatever the stored flag
        // holds.
        return extended != null && ascending;
    }

    public void sort( int column, boolean ascending )
    {
        setSortedColumn( column, ascending );
    }

    protected void setSortedColumn( int column, boolean ascending )
    {
        // Without an enabled model, clicks and the deferred reset from setModel leave the sort
        // state unchanged.
        if (!isSortingEnabled())
            return;

        JTableHeader header = getTableHeader();
        int oldSortedColumn = sortedColumn;

        // Both header cells are repainted so the icons swap. The stored model index is used as a
        // view index, which is valid because reordering is off.
        if (oldSortedColumn != -1)
            header.repaint( header.getHeaderRect(oldSortedColumn) );

        if (column != -1)
            header.repaint( header.getHeaderRect(column) );

        sortedColumn = column;
        this.ascending = ascending;

        // Column -1 only clears the indicator; the model is not told to restore any order.
        if (column != -1)
            extended.sortTable( column, ascending );
    }

    private void installHeaderRenderers()
    {
        TableColumnModel tcm = getColumnModel();
        int columnCount = tcm.getColumnCount();

        for (int column=0; column < columnCount; column++)
            tcm.getColumn(column).setHeaderRenderer( headerCellRenderer );
    }

    private final TableCellRenderer headerCellRenderer = new HeaderCellRenderer();

    @Override
	public void tableChanged( TableModelEvent e )
    {
        super.tableChanged(e);

        // getSortedColumn() is overridable. This branch runs only when it reports no sort while
        // the field still holds a column; the stale header cell is then repainted and the field
        // cleared.
        if (!isSorted() && sortedColumn != -1)
        {
            JTableHeader header = getTableHeader();

            if (header != null)
                header.repaint( header.getHeaderRect(sortedColumn) );

            sortedColumn = -1;
        }
    }

    /**
     * One instance draws every header cell, so each call fully resets the text, icon and border
     * for the column being painted.
     */
    private class HeaderCellRenderer extends JComponent implements TableCellRenderer
    {
        private JLabel jlText  = new JLabel();
        private JLabel jlIcon  = new JLabel();

        public HeaderCellRenderer()
        {
            super();

            setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
            // Glue on both sides centers the text and icon as a group, with a 6-pixel gap between
            // them.
            add( Box.createHorizontalGlue() );
            add( jlText );
            add( Box.createHorizontalStrut( 6 ) );
            add( jlIcon );
            add( Box.createHorizontalGlue() );

            setOpaque( true );
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean selected, boolean hasFocus, int row, int column )
        {
            // Font, foreground, etc.

            if (table != null)
            {
                JTableHeader header = table.getTableHeader();

                if (header != null)
                {
                    jlText.setForeground( header.getForeground() );
                    jlText.setBackground( header.getBackground() );
                    jlText.setFont( header.getFont() );
                }
            }

            // Text

            jlText.setText( value == null ? "" : value.toString() );

            // Icon

            int sortedColumn = getSortedColumn();
            boolean sortedAscending = isSortedAscending();

            // Here column is a view index and sortedColumn a model index; they match because
            // reordering is disabled. For example, with column 2 sorted ascending, cell 2 shows
            // the ascending icon and every other cell shows the gray one.
            if (sortedColumn == column)
                jlIcon.setIcon( sortedAscending ? ascendingSortedIcon : descendingSortedIcon );
            else
                jlIcon.setIcon( unsortedIcon );

            // Border

            setBorder( headerBorder );

            return this;
        }

        public Dimension getPreferredSize()
        {
            Dimension size = super.getPreferredSize();
            // Reports a height one pixel below the layout's own result.
            return new Dimension( size.width, size.height - 1 );
        }
    }

    private class ClickDelegate implements MouseListener, MouseMotionListener
    {
        /**
         * Model index of the header column under the last press, or -1 when there was none or a
         * drag cancelled it.
         */
        private int pressedColumn = -1;

        private int getHeaderColumnAt( Point p )
        {
            JTableHeader header = getTableHeader();

            // Points outside the header, or past the last column, give -1, because
            // convertColumnIndexToModel passes negative indexes through unchanged.
            return header.contains( p ) ? convertColumnIndexToModel( header.columnAtPoint(p) ) : -1;
        }

        public void mousePressed( MouseEvent e )
        {
            pressedColumn = getHeaderColumnAt( e.getPoint() );
        }

        public void mouseReleased( MouseEvent e )
        {
            // Sorting needs an enabled model, and clicks on an empty table are ignored.
            if (!isSortingEnabled() || getRowCount() == 0)
                return;

            if (pressedColumn == -1)
                return;

            int releasedColumn = getHeaderColumnAt( e.getPoint() );

            // Releasing over a different column cancels the click, so press-and-move across
            // headers never sorts.
            if (releasedColumn == -1 || releasedColumn != pressedColumn)
                return;

            // Simulate click

            int oldSortedColumn = getSortedColumn();
            boolean oldSortedAscending = isSortedAscending();

            // Clicking the column that is sorted ascending switches it to descending; any other
            // click sorts ascending. For example, column 1 ascending then click 1 gives
            // descending, click 1 again gives ascending, and clicking 3 gives column 3 ascending.
            setSortedColumn( releasedColumn, releasedColumn == oldSortedColumn && oldSortedAscending ? false : true );
       }

        public void mouseExited( MouseEvent e )
        {
        }

        public void mouseEntered( MouseEvent e )
        {
        }

        public void mouseDragged( MouseEvent e )
        {
            if (pressedColumn == -1)
                return;

            JTableHeader header = getTableHeader();

            // Leaving the pressed column, or a drag or resize the header is tracking, cancels the
            // pending click, so resizing a column never triggers a sort.
            if (getHeaderColumnAt( e.getPoint() ) != pressedColumn || header.getDraggedColumn() != null || header.getResizingColumn() != null)
                pressedColumn = -1;
        }

        public void mouseMoved( MouseEvent e )
        {
        }

        public void mouseClicked( MouseEvent e )
        {
        }
    }

    public static final Color evenCellBackgroundColor = new Color(255,255,255);
    public static final Color oddCellBackgroundColor  = new Color(242,242,242);

    public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
    {
        // DefaultTableCellRenderer keeps an explicit background once set. Clearing it makes
        // super.prepareRenderer fall back to the table's own background, so the checks below can
        // recognise a cell with no custom color.
        if (renderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer) renderer).setBackground( null );

        Component component = super.prepareRenderer( renderer, row, column );
        
        if (component == null)
            return null;
        
        // Only the table background or the look-and-feel default is replaced; selection colors and
        // colors set by custom renderers are left alone.
        if ( JavaUtils.eq( component.getBackground(), getBackground() ) )
            component.setBackground( getBackgroundColorForRow(row) );

        else if ( JavaUtils.eq( component.getBackground(), UIManager.getColor("Table.background") ) )
            component.setBackground( getBackgroundColorForRow(row) );
            
        return component;
    }

    public Color getBackgroundColorForRow( int row )
    {
        // Uses the lowest bit: row 0 gets white, and row 3 gets the light gray.
        return (row & 1) != 0 ? oddCellBackgroundColor : evenCellBackgroundColor;
    }

    /**
     * A demo that shows five integers in two columns: the value itself and whether it is even.
     */
    public static void main( String[] params )
    {
        StaticListModel<Integer> testModel = new StaticListModel<Integer>( Spaces.<Integer>javaClass(Integer.class) );

        testModel.addObject( 1 );
        testModel.addObject( 2 );
        testModel.addObject( 3 );
        testModel.addObject( 4 );
        testModel.addObject( 5 );

        DefaultColumnModel<Integer> columnModel = new DefaultColumnModel<Integer>( Spaces.<Integer>javaClass(Integer.class) );

        columnModel.add( "Warto\u015b\u0107", Functions.<Integer>same(Integer.class), Integer.class );
        columnModel.add( "Dzieli si\u0119 przez dwa?", new StaticFunction<Integer,Boolean>( Spaces.<Integer>javaClass(Integer.class) )
        {
            public Boolean getResult( Integer object ) throws ResultUnavailableException
            {
                return object != null && (object.intValue() % 2 == 0);
            }
        }, Boolean.class );

        // SwingModels joins the object list and the column model into the TableModel the table
        // displays.
        CommonTable commonTable = new CommonTable( SwingModels.createTable( testModel, columnModel ) );

        JFrame frame = new JFrame( "Test" );

        frame.setContentPane( new JScrollPane(commonTable) );
        frame.pack();
        frame.setVisible( true );
    }
}
