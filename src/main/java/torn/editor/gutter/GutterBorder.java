package torn.editor.gutter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Border used as default border for the <code>Gutter</code> instances.
 * It's panted as a simple colored line derived from the border's color.
 * Border's color may be changed at runtime by using
 * setColor(Color) method.
 * <p>
 * The color determines primary color of the border line. The lighter color
 * is used as color of the left/right drop-shadow while the darker color
 * is used as color of the right/left border line depending on component's
 * orientation.
 */
public class GutterBorder implements Border {
	
	private static final Color DEFALT_COLOR = new Color(120, 120, 180);

	private Color color;
	private Color highlight;
	private Color shadow;
	
	/**
	 * Left to right reserves 2 pixels on the right for the two painted line columns. Right to left
	 * reserves them on the left.
	 */
	private static final Insets leftInsets  = new Insets(0, 0, 0, 2);
	private static final Insets rightInsets = new Insets(0, 2, 0, 0);

	/**
	 * Creates new <code>GutterBorder</code> instance with default border color.
	 */
	public GutterBorder() {
		setColor(DEFALT_COLOR);
	}

	// Overriden from Border.
	public Insets getBorderInsets(Component c) {
		return c.getComponentOrientation().isLeftToRight() ?
			leftInsets : rightInsets;
	}

	// Overriden from Border.
	public boolean isBorderOpaque() {
		// Only two one-pixel columns are painted, and they skip the top and bottom rows, so the
		// rest of the area stays unpainted.
		return false;
	}

	// Overriden from Border.
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		boolean leftToRight = c.getComponentOrientation().isLeftToRight();
		g.setColor(highlight);
		// The highlight is drawn on the inner column and the shadow on the outermost column.
		g.drawLine(
			leftToRight? x + w - 2 : x + 1,
			y + 1,
			leftToRight? x + w - 2 : x + 1,
			y + h - 2
		);
		g.setColor(shadow);
		g.drawLine(
			leftToRight? x + w - 1 : x,
			y + 1,
			leftToRight? x + w - 1 : x,
			y + h - 2
		);
	}

	/**
	 * Changes the color of the border. The color determines primary color
	 * of the border line. The lighter color is used as color of the left/right
	 * drop-shadow while the darker color is used as color of the right/left
	 * border line depending on component's orientation.
	 * 
	 * @param color new color for border
	 */
	public void setColor(Color color) {
		// A null color throws NullPointerException from brighter(). Nothing is repainted here; the
		// new colors show on the next paint.
		this.color = color;
		this.highlight = color.brighter();
		this.shadow = color.darker();
	}

	/**
	 * Returns current color of the border.
	 */
	public Color getColor() {
		return color;
	}

}
