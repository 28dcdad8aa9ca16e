/*
 * Draws a sunken one-pixel frame around a component in the look-and-feel colors "controlShadow",
 * "controlHighlight" and "control". The frame is mirrored when the component's orientation is
 * right-to-left. getBorderInsets reports insets that match that same orientation.
 */
package solvitix.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/** Constant inset.
 */
public final class InsetBorder extends AbstractBorder 
{
    /**
     * Two pixels on the bottom and right, where the shadow rectangle and highlight lines overlap.
     * The right-to-left set swaps left and right.
     */
    private final static Insets leftInsets = new Insets( 1, 1, 2, 2 );
    private final static Insets rightInsets = new Insets( 1, 2, 2, 1 );

    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h )
    {
	boolean	leftToRight = c.getComponentOrientation().isLeftToRight();

	// Translating to the border origin lets every draw call use offsets from (0,0). The final
	// translate gives the Graphics back to the caller unshifted.
	g.translate( x, y );

	g.setColor( UIManager.getColor( "controlShadow" ));
	// drawRect covers width+1 pixels, so w-2 ends one pixel short of the edge. In right-to-left it
	// starts at 1, which frees column 0 for the highlight line.
	g.drawRect( leftToRight ? 0 : 1, 0, w - 2, h - 2);

	g.setColor( UIManager.getColor( "controlHighlight" ));
	g.drawLine( leftToRight ? w - 1 : 0, 1, 
		    leftToRight ? w - 1 : 0, h - 1);
	g.drawLine( leftToRight ? 1 : 0, h - 1, 
		    leftToRight ? w - 1 : w - 2, h - 1);

	g.setColor( UIManager.getColor( "control" ));
	g.drawLine( leftToRight ? w - 2 : 1, 2, 
		    leftToRight ? w - 2 : 1, 2);
	g.drawLine( leftToRight ? 1 : w - 2, h - 2, 
		    leftToRight ? 1 : w - 2, h - 2 );

	g.translate( -x, -y );
    }

    public Insets getBorderInsets( Component c )
    {
	return c.getComponentOrientation().isLeftToRight() ? 
	    leftInsets : rightInsets;
    }
}
