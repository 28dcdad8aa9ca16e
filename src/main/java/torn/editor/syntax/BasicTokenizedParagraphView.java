package torn.editor.syntax;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Basic implementation of a <code>View</code> for displaying tokenized paragraphs of text
 * of a {@link SyntaxDocument}.
 */
public abstract class BasicTokenizedParagraphView extends View implements TabExpander {

	/**
	 * Tab sizes are never negative, so -1 can safely mean "not yet read".
	 */
	private static final int UNKNOWN = -1; // Marks a cached value as not yet computed
	
	/** Caches. */
	private int cached_tabSize = UNKNOWN;

	/** Data used by this tokenized paragraphs, including cached query services.*/
	final ParagraphDisplayData displayData;
	
	/** Base of tab expansion. */
	int tabBase = 0;

	/** Width of this view.*/ 
	private int width = Integer.MAX_VALUE;

	/** Height of this view.*/
	private int height = 0;

	/**
	 * Last allocation passed to damageAfterUpdate; setSize needs it to know where to repaint, and
	 * does nothing before the first update.
	 */
	private Rectangle lastAlloc;

	/**
	 * Construct the view on a element whose document must be a {@link SyntaxDocument}.
	 */
	public BasicTokenizedParagraphView(Element elem) {
		super(elem);	
		// The display data expects the document to be a SyntaxDocument, so any other document is
		// rejected at construction.
		if( !(elem.getDocument() instanceof SyntaxDocument) )
			throw new IllegalArgumentException( getClass().getName()+" needs SyntaxDocument" );
		this.displayData = new ParagraphDisplayData(this);
	}

	/**Returns width of me.*/
	public int getWidth() {
		return width;
	}

	/**Returns height of me.*/
	public int getHeight() {
		return height;
	}
	
	/**
	 * Tells the host container, if any, to repaint the given area.
	 */
	private void repaintHost(int x, int y, int w, int h) {
		Container c = getContainer();
		if (c != null) {
			c.repaint(x, y, w, h);
		}
	
	}


	public void setSize(float width, float height) {
		final float oldWidth = this.width;
		final float oldHeight = this.height;
		// The float sizes are cut to int here, while the repaint below still uses the float values
		// rounded up by +0.5.
		this.width = (int) width;
		this.height = (int) height;
		
		// If we have an allocation and we got wider or taller, repaint the grown area
		if (lastAlloc != null && (width > oldWidth || height > oldHeight)) {
			// Compares the new float height with the old height taken from an int, so any
			// fractional height counts as a change and repaints the whole area.
			if (height == oldHeight) {
				// Only wider: repaint the area to the right of the old width
				repaintHost(lastAlloc.x + (int) oldWidth, lastAlloc.y, (int) (width - oldWidth + 0.5), (int) (height + 0.5));
			} else
				repaintHost(lastAlloc.x, lastAlloc.y, (int) (width + 0.5), (int) (height + 0.5));
		}
	}
	
	/**
	 * Damages the specified allocated area (via its <code>shape</code>), remembers it as the last
	 * allocation and asks the container to repaint it via {@link #repaintHost(int,int,int,int)}.
	 */
	private void damageAfterUpdate( Shape shape ) {
		if( shape != null ) {
			// Convert `shape` to any rectangle - this one representing my bounds...
			Rectangle bounds = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();
			lastAlloc = bounds;
			// Adds one pixel to the width, so a caret or line drawn on the right edge is repainted
			// as well.
			repaintHost(bounds.x, bounds.y, bounds.width+1, bounds.height);
		}
	}

	/**
	 * Triggers view recomputation and repaint via a call to {@link #update(DocumentEvent,Shape)}.
	 * <p>
	 * @param changes the document change
	 * @param a the region that this view occupies
	 * @param f the factory for creating child views
	 */
	@Override	
	public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		update(changes, a);
	}

	/**
	 * Triggers view recomputation and repaint via a call to {@link #update(DocumentEvent,Shape)}.
	 * <p>
	 * @param changes the document change
	 * @param a the region that this view occupies
	 * @param f the factory for creating child views
	 */
	@Override	
	public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		update(changes, a);
	}

	/**
	 * Triggers view recomputation and repaint via a call to {@link #update(DocumentEvent,Shape)}.
	 * Before that, this method also sets the {@link #cached_tabSize} to unknown value.
	 * <p>
	 * @param changes the document change
	 * @param a the region that this view occupies
	 * @param f the factory for creating child views
	 */
	@Override	
	public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		// Only attribute changes can change TabSize, so only this path clears the cached value.
		cached_tabSize = UNKNOWN;
		update(changes, a);
	}

	/**
	 * Calls the {@link ParagraphDisplayData#updateCachedDataAfterUpdate(DocumentEvent)},
	 * then calls {@link View#preferenceChanged(javax.swing.text.View, boolean, boolean) } if needed. 
	 * In addition it calls the {@link #damageAfterUpdate(Shape)} method.
	 * <p>
	 * @param changes the document change
	 * @param shape the region that this view occupies
	 */
	private void update( DocumentEvent changes, Shape shape ) {
		displayData.updateCachedDataAfterUpdate(changes);
		// Both axes are always reported as changed, because preferenceMightChange returns true
		// unless a subclass overrides it.
		boolean widthChanged = preferenceMightChange(View.X_AXIS);
		boolean heightChanged = preferenceMightChange(View.Y_AXIS);		
		if(widthChanged || heightChanged){
			preferenceChanged(this, widthChanged, heightChanged);
		}
		// Ensuring next repaint - this view and the component should repaint themselves
		damageAfterUpdate(shape);		
	}

	/**
	 * Tells whether the preferred span along the given axis might change after an update.
	 * This implementation always returns <code>true</code>.
	 * <p>
	 * @param axis X-axis or Y-axis 
	 */
	protected boolean preferenceMightChange( int axis ) {
		return true;
	}

	
	/**
	 * Returns <code>0</code> for the X axis, otherwise calls {@link View#getAlignment(int)}. 
	 * <p>
	 * @param axis X or Y axis 
	 */
	public float getAlignment(int axis) {
		// Keeps paragraphs flush left inside their parent.
		if (axis == View.X_AXIS) {
			return 0;
		}
		return super.getAlignment(axis);
	}

	/**
	 * Implementation of a TabExpander: 
	 * Returns the next logical stop after x.
	 * <p>
	 * @param x the start position of a tab-expansion
	 * @param tabOffset ignored
	 * @return x if {@link #getTabSize()}==0 or the <code>x</code> of a next possible tab
	 */
	public float nextTabStop(float x, int tabOffset) {
		int size = getTabSize();
		if (size == 0)
			return x;
		int base = getTabBase();
		// Compute how many complete tabs x is. 
		return base + (((int) x - base) / size + 1) * size;
	}

	
	/**
	 * Get tab size set in an element. 
	 * This is for handling <code>\t</code> characters, and uses attributes
	 * found in the {@link Element}. The default tab size is <code>8</code>.
	 * Uses cache {@link #cached_tabSize} when called subsequently.
	 * <p>
	 * @return <code>int</code> value of a tab size
	 */
	protected int getTabSize() {
		if(cached_tabSize == UNKNOWN) {
			Integer i = (Integer) getAttributes().getAttribute("TabSize");
			// Reads the attribute only once; the value stays cached until changedUpdate clears it.
			// A value that is not an Integer throws ClassCastException.
			cached_tabSize = ((i != null) ? i.intValue() : 8);					
		}
		return cached_tabSize;
	}

	/**
	 * Returns current base of this token to expand <code>\t</code> characters.
	 * The {@link #nextTabStop(float,int)} method uses this as a starting point.
	 * <p>
	 * @return the base for the next available indentation
	 */
	protected int getTabBase() {
		return tabBase;
	}
	
	
	// PACKAGE-NESTED METHODs -------------------------------------------------------------------------------

	/** 
	 * Paint one token, at current state of its parameters.
	 * If no <code>profileColor</code> is given, the background is painted and the foreground is taken
	 * from {@link TokenDisplayData#getForeground(ParagraphDisplayData)}; the font comes from
	 * {@link TokenDisplayData#getFont(ParagraphDisplayData)}.
	 * The same color is used for underline and strikethrough.
	 * It calls then <code>Utilities.drawTabbedText</code> (with this view as <code>TabExpander</code>),
	 * and draws underline and/or strikethrough.
	 * If this token ends the parent view then trailing whitespaces are removed from the
	 * underlined part.
	 */
	final void paintToken( Graphics g, Rectangle alloc, int p0, int p1, TokenDisplayData tokenData, Segment text, Color profileColor ) {
		// Loads background of this token (if provided by data) and provides current foreground (color) 
		if( profileColor == null) {
			Color c = tokenData.getBackground(displayData);
			if (c != null) {
				g.setColor(c);
				g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
			}
			// When a profile color is given, no background is painted and all text is drawn in
			// that color.
			profileColor = tokenData.getForeground(displayData);
		}
		
		// Whitespace text gets only its background, with no underline and no strikethrough.
		if( PackageUtils.isWhitespace(text))
			return;

		Font f = tokenData.getFont(displayData);
		FontMetrics fontMetrics  = displayData.styleContext.getFontMetrics(f);
		boolean underline = tokenData.isUnderline(displayData);
		boolean strikeThrough = tokenData.isStrikeThrough(displayData);
		int drawOffset = fontMetrics.getDescent();
		g.setColor(profileColor);
		
		// Draw the text
		g.setFont(f);
		// The baseline sits one descent above the bottom edge of the allocation.
		Utilities.drawTabbedText(text, alloc.x, alloc.y+alloc.height-drawOffset, g, this, p0);

		// Draw the underline/strike-through
		if( underline || strikeThrough ) {
			int x0 = alloc.x;
			int x1 = alloc.x + alloc.width;
			// If this token ends the parent view, strip trailing whitespace
			View parent = this.getParent();
			if( parent != null && parent.getEndOffset()==p1 ) {
				boolean wasChange = false;
				// Changes the caller's Segment: its count stays shortened after this call.
				while( text.count > 0 && Character.isWhitespace(text.array[text.offset+text.count-1])) {
					p1--;
					text.count--;;
					wasChange = true;
				}
				if( wasChange )
					x1 = x0 + Utilities.getTabbedTextWidth(text, fontMetrics, x0, this, p0);
			}
			int y0 = alloc.y+alloc.height-drawOffset;
			if( underline ) {
				// Draws the underline one pixel below the baseline; the strikethrough then starts
				// from this lowered y.
				y0++;
				g.drawLine( x0+1, y0, x1-1, y0 );
			}
			if( strikeThrough ) {
				// Moves up by 40% of the ascent from that y, which is about the height of
				// lowercase letters.
				y0 -= (int)(fontMetrics.getAscent()*0.4F);
				g.drawLine( x0+1, y0, x1-1, y0 );				
			}

		}
	}
	
	
	
}
