/*
 * Builds a one-row status bar for a text editor: a caret-position label, an insertion-mode label,
 * a toolbar made from the given actions, and a combo box of DocumentSharingContext.Level values.
 * Each label has the same minimum, preferred and maximum width, so the BoxLayout never widens it,
 * and rigid struts keep fixed gaps between the parts. Callers reach the combo through its getter.
 * The panel can grow to any width but keeps its preferred height, so a container can stretch it
 * sideways but not make it taller.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.gui.Swing;
import palio.application.util.Utils;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;

public class EditorStatusLine extends JPanel
{
    /**
     * Starts at INSPECTIONS. Its items are the Level constants in declaration order.
     */
    private final JComboBox highlightingLevelCombo;

    EditorStatusLine( JTextComponent editor,
                      TextInsertionModeSwitch textInsertionModeSwitch,
                      Object[] actions )
    {
        // BoxLayout needs the panel itself as its target, so it cannot go to the super
        // constructor. It is installed on the next line instead.
        super(null);
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ));

        final JLabel lineAndColumnInfo = new CaretPositionPane(editor);
        lineAndColumnInfo.setForeground(Color.black);
        lineAndColumnInfo.setMinimumSize( new Dimension( 60, 24 ));
        lineAndColumnInfo.setPreferredSize( new Dimension( 60, 24 ));
        // With the maximum width equal to the preferred 60 pixels, BoxLayout never widens the
        // label. Only the height may grow.
        lineAndColumnInfo.setMaximumSize( new Dimension( 60, Integer.MAX_VALUE ));
        lineAndColumnInfo.setBorder( new InsetBorder());

        final JLabel modeInfo = textInsertionModeSwitch.createLabelComponent();
        modeInfo.setForeground(Color.black);
        modeInfo.setMinimumSize( new Dimension( 40, 24 ));
        modeInfo.setPreferredSize( new Dimension( 40, 24 ));
        modeInfo.setMaximumSize( new Dimension( 40, Integer.MAX_VALUE ));
        modeInfo.setBorder( new InsetBorder());


        add(lineAndColumnInfo);
        add( Utils.createRigidHorizontalStrut( 4 ));
        add(modeInfo);
        add( Utils.createRigidHorizontalStrut( 8 ));
        add( Swing.toolBar( false, actions ));
        add( Utils.createRigidHorizontalStrut( 8 ));
        this.highlightingLevelCombo = new JComboBox<DocumentSharingContext.Level>(DocumentSharingContext.Level.values());

        highlightingLevelCombo.setSelectedItem( DocumentSharingContext.Level.INSPECTIONS );
        // Capping the maximum at the preferred size keeps BoxLayout from stretching the combo into
        // the leftover width.
        highlightingLevelCombo.setMaximumSize( highlightingLevelCombo.getPreferredSize() );
        // Swing tooltips break lines only as HTML, so the newlines in the localized text become
        // <br/> inside an html wrapper.
        highlightingLevelCombo.setToolTipText( "<html>" + Language.getText( "objects.level.description" ).replaceAll( "\n", "<br/>" ) + "</html>" );
        add( highlightingLevelCombo );

    }


    public JComboBox getHighlightingLevelCombo()
    {
        return highlightingLevelCombo;
    }
    
    /**
     * An unbounded width and a fixed height let a BoxLayout or similar parent stretch the bar
     * across its full width.
     */
    public Dimension getMaximumSize()
    {
	Dimension	size = getPreferredSize();

	return new Dimension( Integer.MAX_VALUE, size.height );
    }
}
