/*
 * Lays out one document paragraph as a stack of wrapped display lines, then paints it, measures it
 * and maps between model offsets and screen points. getLines splits the paragraph at word
 * boundaries and packs the words into lines no wider than the view. The resulting Line array and
 * the word breaks are cached per instance; edits clear both, while attribute changes and a new
 * width clear only the lines. Painting walks the cached lines and draws tokens, then wavy
 * underlines, then translucent extra-selection fills. Static scratch buffers are shared by every
 * instance of the class.
 */
package torn.editor.syntax;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.ViewFactory;

import torn.editor.common.SegmentCache;
import torn.util.IntList;

/**
* A view realization for wrapped paragraphs.
*/
public class TokenizedParagraphWrappedView extends BasicTokenizedParagraphView {
	
	/* Const */
	
	private static final int UNKNOWN = -1;
	
	/**
	 * Shared scratch rectangle, reset with each token's bounds before paintToken, so painting a
	 * token allocates no rectangle.
	 */
	private static final Rectangle rect = new Rectangle();
	
	/* State */
	
	private int    [] cached_wordBreaks = null;
	/**
	 * Null means the lines must be rebuilt by getLines; each Line's offsets are relative to the
	 * paragraph start.
	 */
	private Line   [] cached_lines      = null;
		
	/* Aux */
	
	private static final IntList     __wordBreaks = new IntList();
	/**
	 * Shared word iterator, used only while holding the lock on __wordBreaks.
	 */
	private static final BreakIterator __boundary = BreakIterator.getWordInstance();
	
	/**
	 * Shared scratch list, filled under its own lock and then copied into a fresh array, so the
	 * list can be reused.
	 */
	private static final ArrayList   __lines      = new ArrayList();
	
	/* impl */
		
	public TokenizedParagraphWrappedView(Element element) {
		super(element); // element = paragraph
	}

	/**
	* @param g the graphics context.
	* @param shape the allocated region to render into. For this operation, its
	* assumed that the shape is rectangular.
	* @see javax.swing.text.View#paint
	*/
	public void paint(final Graphics g, final Shape shape) {
		final Rectangle rectangle = (shape instanceof Rectangle)? (Rectangle) shape
		                 : shape.getBounds();
		// Nothing is drawn when the paragraph's bounds miss the clip.
		if(!g.hitClip(rectangle.x, rectangle.y, rectangle.width, rectangle.height)) {
			return;
		}
		Element element = getElement();
		int start = element.getStartOffset();
		int end   = element.getEndOffset();
		Container container = getContainer();
		/* selection color handling */
		tabBase = rectangle.x;
		if (container instanceof JTextComponent) {
			final JTextComponent text_component = (JTextComponent) container;
			final Highlighter highlighter = text_component.getHighlighter();
			// Layered highlights are painted before the text, so the text is drawn over them.
			if (highlighter instanceof LayeredHighlighter) {
				((LayeredHighlighter) highlighter).paintLayeredHighlights(
					g, start, end, rectangle, text_component, this
				);
			}
			final Caret caret = text_component.getCaret();
			final Color selected;
			// The selected text color is used only when there is no caret or the caret shows its
			// selection.
			if (caret == null || caret.isSelectionVisible()) {
				selected = text_component.getSelectedTextColor();
			} else {
				selected = null;
			}
			if (selected != null) {
				final int j1 = text_component.getSelectionStart();
				final int j2 = text_component.getSelectionEnd();
				if (j1 != j2) {
					// The selection is clamped to the paragraph; for a paragraph 100..150 and a
					// selection 90..120, j3=100 and j4=120, so 100..120 is drawn selected and
					// 120..150 plain.
					final int j3 = (j1 > start)? Math.min(j1, end) : start;
					final int j4 = (j2 < end)  ? Math.max(j2, start) : end;
					// Equal bounds mean the selection misses the paragraph, e.g. a selection
					// 200..210 gives j3=j4=150; the whole paragraph is then painted plainly below.
					if (j3 != j4) {
						if (j3 > start) {
							paint(g, rectangle, start, j3, null);
						}
						paint(g, rectangle, j3, j4, selected);
						if (j4 < end) {
							paint(g, rectangle, j4, end, null);
						}
						return;
					}
				}
			}
		}
		paint(g, rectangle, start, end, null);
	}
	
	/**
	 * Intersects the model range with each display line and paints only the non-empty parts, so a
	 * range spanning a wrap is drawn on both lines.
	 */
	private void paint(final Graphics g, final Rectangle r, 
	int start,    // model offset
	int end,		// model offset
	final Color selected_color) {
		int base = getStartOffset();
		final Line [] lines = getLines();
		for (int j = 0; j < lines.length; j++) {
			Line line = lines[j];
			int start2 = Math.max(base+line.start, start);
			int end2   = Math.min(base+line.end, end);
			if (end2 > start2) {
				paintLine(g, r, line, start2, end2, selected_color);
			}
		}
	}
	
	private void paintLine(final Graphics g, final Rectangle r, final Line line, 
	int start,    // model offset
	int end,      // model offset
	final Color selected_color) {
		
		final TokenSet tokens = displayData.getTokenSet();
		final int base = getStartOffset();
		final int i1 = tokens.getTokenIndexAtPosition(start - base);
		final int i2 = tokens.getTokenIndexAtPosition(end - base);
		
		int x = r.x;
		// When painting starts inside the line, x moves right by the width of the unpainted text
		// between the line start and start.
		if (start > base+line.start) {
			x += displayData.getWidth(x, base+line.start, start);
		}
		
		// The top of this line's band: the view top plus the heights of the preceding lines.
		int baseline = r.y + line.getY();
		
		/* repaint with underlines */
		final int x2 = x;
		
		// The borrowed segment is returned in the finally block even if painting throws.
		final Segment segment = SegmentCache.getSegment();
		try {
			int token_start = base+tokens.getTokenStartOffset(i1);
			int token_end   = token_start;
			final TokenDisplayData[] tdds = displayData.getTokenDisplayData();
			int underline_start = token_start;
			if (underline_start < start) {
				underline_start = start;
			}
			for (int j = i1; j <= i2; j++) {
				TokenDisplayData tdd = tdds[j];
				int token_start2 = token_start, token_end2;
				token_end = base+tokens.getTokenEndOffset(j);
				token_end2 = token_end;
				// A token clipped at either end counts as a fragment, and its width comes from the
				// fragment variant of the measurement.
				boolean fragment;
				if (token_start2 < start) {
					token_start2 = start;
					fragment = true;
				} else {
					fragment = false;
				}
				if (token_end2 > end) {
					token_end2 = end;
					fragment = true;
				}
				PackageUtils.getText(getDocument(), token_start2, token_end2, segment);
				tdd.applyTextConversion(displayData, segment);
				int w = fragment? tdd.getFragmentWidth_initializedText(displayData, x, token_start2, token_end2, segment)
				                : tdd.getWidth_initializedText(displayData, x, token_start2, token_end2, segment);
				// Zero-width tokens are neither drawn nor allowed to advance x.
				if (w > 0) {
					int h = line.getHeight();
					if (g.hitClip(x, baseline, w, h)) {
						rect.setBounds(x, baseline, w, h);
						paintToken(g, rect, token_start2, token_end2, tdd, segment, selected_color);
					}
					x += w;
				}
				// The clipped end carries over, so after the loop token_end is at most end and
				// closes the range for underlines and extra selections.
				token_end = token_end2;
				token_start = token_end;
			}
			/* repaint underlines */
			paintUnderlines(g, x2, 
			                baseline+line.getHeight(), 
			                underline_start,
			                token_end);
			// Extra selections are drawn last, over both the text and the underlines.
			paintExtraSelectionSet(g, x2, baseline, line.getHeight(), underline_start, token_end);
		} finally {
			SegmentCache.releaseSegment(segment);
		}
	}
	
	/**
	 * @param start model position
	 * @param end model position
	 */
	private void paintExtraSelectionSet(final Graphics g, final int x, final int y, final int h, final int start, final int end) {
		TypedFragmentSet extra_selection_set = null;
		Container container = getContainer();
		if (container instanceof JTextComponent) {
			// The fragments come from the component's "extraSelectionSet" client property. Without
			// it, or when the container is not a text component, nothing is drawn.
			extra_selection_set = (TypedFragmentSet) ((JTextComponent) container).getClientProperty("extraSelectionSet");
		}
		if (extra_selection_set != null) {
			// The set is locked while iterating its fragments.
			synchronized (extra_selection_set) {
				for (TypedFragment fragment : extra_selection_set.getFragments(start, end)) {
					int x2, w2;
					// A fragment that begins before the painted range is drawn from x, with its
					// width measured from start to the fragment end.
					if (start > fragment.getStartOffset()) {
						x2 = x;
						w2 = displayData.getWidth(x, start, fragment.getEndOffset());
					} else if (end < fragment.getStartOffset()) {
						x2 = x+end;
						w2 = displayData.getWidth(x2, fragment.getStartOffset(), fragment.getEndOffset());
					} else {
						// A fragment that begins inside the range is shifted right by the width of
						// the text between start and the fragment start.
						x2 = x+displayData.getWidth(x, start, fragment.getStartOffset());
						w2 = displayData.getWidth(x2, fragment.getStartOffset(), fragment.getEndOffset());	
					}
					g.setColor(TokenizedParagraphViewSupport.getExtraSelectionColor(fragment.getType()));
					Graphics2D g2d = (Graphics2D) g;
					// The fill is drawn at 30% opacity so the text stays visible beneath it.
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
					g2d.fillRect(
						x2, // xpos
						y, // ypos
						w2, // width
						h
					);
					// The opaque composite is restored because g is shared with later painting.
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				}
			}
		}
	}

	/**
	 * @param s model start offset
	 * @param e model end offset
	 */
	private void paintUnderlines(final Graphics g, final int x, final int y,
	                             final int s, final int e) {
		// The underline fragments are stored on the paragraph element under the "SemanticAnalyzer"
		// attribute.
		TypedFragmentSet typed_fragment_set = 
		(TypedFragmentSet) getElement().getAttributes().getAttribute("SemanticAnalyzer");
		if (typed_fragment_set != null) {
			synchronized (typed_fragment_set) {
				for (TypedFragment fragment : typed_fragment_set.getFragments(s, e)) {
					int x2, w2;
					if (s > fragment.getStartOffset()) {
						x2 = x;
						w2 = displayData.getWidth(x2, s, fragment.getEndOffset());
					} else if (e < fragment.getStartOffset()) {
						x2 = x+e;
						w2 = displayData.getWidth(x2, fragment.getStartOffset(), fragment.getEndOffset());
					} else {
						x2 = x+displayData.getWidth(x, s, fragment.getStartOffset());
						w2 = displayData.getWidth(x2, fragment.getStartOffset(), fragment.getEndOffset());	
					}
					g.setColor(TokenizedParagraphViewSupport.getUnderlineColor(fragment.getType()));
					// The line is drawn as a zigzag in 2-pixel steps that alternate between y-3
					// and y-1. For x3=0 the segment falls from y-3 to y-1, and for x3=2 it rises
					// back, giving a 2-pixel-high wave with a 4-pixel period just above the line
					// bottom.
					for (int x3 = 0; x3 < w2; x3+=2) {
						g.drawLine(x2+x3, y+((x3%4==0)?-3:-1), x2+x3+2, y+((x3%4==0)?-1:-3));
					}
				}
			}
		}
	}
		
	/**
	 * @return offset model offset
	 */
	public int viewToModel(final float x, final float y, Shape a, Position.Bias[] bias) {
		Rectangle s = (a instanceof Rectangle)? (Rectangle) a : a.getBounds();
		// Assume that we are allocated exactly what we wanted
		tabBase = s.x;
		bias[0] = Position.Bias.Forward;
		Line [] lines = getLines();
		for (int j = 0; j < lines.length; j++) {
			Line line = lines[j];
			// Picks the first line whose bottom lies below the point, measured from the view top.
			// The offset is looked up at line.x plus x, i.e. at that position in the unwrapped
			// paragraph.
			if (line.getY() + line.getHeight() > y-s.y) {
				int offset = displayData.getOffset(s.x, line.x+(int)x);
				// The paragraph's end offset is never returned; it becomes the last offset of the
				// paragraph.
				if (offset == getEndOffset()) {
					--offset;
				}
				return offset;
			}
		}
		// A point below every line maps to the paragraph's last offset.
		return getEndOffset() - 1;
	}
	
	public Shape modelToView(final int offset, final Shape s, final Position.Bias bias) throws BadLocationException {
		Rectangle r = (s instanceof Rectangle)? (Rectangle) s : s.getBounds();
		tabBase = r.x;
		final int base = getStartOffset();
		final Line [] lines = getLines();
		// The paragraph start maps to a zero-width caret rectangle at the top-left corner.
		if (offset == base) {
			Line line = lines[0];
			return new Rectangle(r.x, r.y, 
			                     0, line.getHeight());
		}
		final int end = getEndOffset();
		// The end offset is placed on the last line, after the text from that line's start.
		if (offset == end) {
			Line line = lines[lines.length-1];
			int w = displayData.getWidth(r.x, base+line.start, offset);
			return new Rectangle(r.x+w, 
			                     r.y+line.getY(), 
			                     0, line.getHeight());
		}
		if (offset >= base && offset <= end) {
			// Find the line containing the offset
			for (int j = 0; j < lines.length; j++) {
				Line line = lines[j];
				// The first line whose end reaches the offset wins, so an offset that lies exactly
				// on a wrap is placed at the end of the earlier line.
				if (base+line.end >= offset) {
					int w = displayData.getWidth(r.x, base+line.start, offset);
					return new Rectangle(r.x+w, 
					                     r.y+line.getY(), 
					                     0, line.getHeight());
				}
			}
		}
		// Offsets outside the paragraph cannot be mapped.
		throw new BadLocationException("modelToView - can't convert", offset);
	}
	
	/**
	 * Calculate the height as the sum of the display line heights.
	 */
	protected int calculateHeight() {
		int h = 0;
		Line [] lines = getLines();
		for (int j = 0; j < lines.length; j++) {
			Line line = lines[j];
			h += line.getHeight();
		}
		return h;
	}
	
	/**
	 * Class describes display line in context of this view.
	 */
	private final class Line {
		
		/**
		* Start offset of the line, relative to the paragraph.
		*/
		public final int start;
		
		/**
		 * End offset of the line, relative to the paragraph.
		 */
		public final int end;
		
		// horizontal position of the line start in the unwrapped paragraph
		public final int x;
	
		/**
		 * Both values use UNKNOWN (-1) as "not yet computed" and are filled on first request.
		 */
		private int cached_y = UNKNOWN;
		private int cached_height = UNKNOWN;
		
		public Line(final int start, final int end, 
		            final int x) {
			this.start = start;
			this.end = end;
			this.x = x;
		}
		
		/**
		 * y is the sum of the heights of the lines before this one in the current getLines array,
		 * matched by identity.
		 */
		public int getY() {
			if (cached_y == UNKNOWN) {
				int y = 0;
				Line [] lines = getLines();
				for (int j=0; j < lines.length; j++) {
					Line line = lines[j];
					if (line == this) {
						break;
					}
					y += line.getHeight();
				}
				cached_y = y;
			}
			return cached_y;
		}
		
		public int getHeight() {
			if (cached_height ==  UNKNOWN) {
				cached_height = displayData.getHeight(start, end);
			}
			return cached_height;
		}
	}
	
	/* Caches */

	public void insertUpdate(final DocumentEvent evt, final Shape a, final ViewFactory f) {
		// Inserting text moves the word boundaries, so both caches are rebuilt on the next
		// request.
		cached_wordBreaks = null;
		cached_lines = null;
		super.insertUpdate(evt, a, f);
	}
	
	public  void removeUpdate(final DocumentEvent evt, final Shape a, final ViewFactory f) {
		cached_wordBreaks = null;
		cached_lines = null;
		super.removeUpdate(evt, a, f);
	}
	
	public  void changedUpdate(final DocumentEvent evt, final Shape a, final ViewFactory f) {
		// An attribute change leaves the text and its word breaks as they are, but measured widths
		// may change, so only the lines are dropped.
		cached_lines = null;
		super.changedUpdate(evt, a, f);
	}

	/* impl */
	
	private int[] getWordBreaks() {
		if (cached_wordBreaks == null) {
			Segment segment = SegmentCache.getSegment();
			try {
				PackageUtils.getText(getDocument(), getStartOffset(), getEndOffset(), segment);
				// A trailing newline is excluded, so no word break is produced after it.
				if (segment.array[segment.offset+segment.count-1] == '\n') {
					--segment.count;
				}
				// A paragraph holding only a newline has no word breaks.
				if (segment.count == 0) {
					cached_wordBreaks = new int[0];
				} else {
					synchronized (__wordBreaks) {
						__boundary.setText(segment);
						__wordBreaks.clear();
						// The boundary at 0 is skipped. Breaks are stored relative to the
						// paragraph, so "ab cd" yields 2, 3, 5, and the last break is the text
						// length.
						int p = __boundary.first();
						for (p = __boundary.next(); 
							p != BreakIterator.DONE; p = __boundary.next()) {
							__wordBreaks.add(p-segment.offset);
						}
						// Copied out so the shared list can be cleared by the next caller.
						cached_wordBreaks = __wordBreaks.toArray();
					}
				}
			} finally {
				SegmentCache.releaseSegment(segment);
			}	
		}
		return cached_wordBreaks;
	}
	
	private Line [] getLines() {
		if (cached_lines == null) {
			final int width = getWidth();
			// When the whole paragraph fits, one line covers it, from 0 to the full element length
			// including the newline.
			if (displayData.getWidth() <= width) {
				cached_lines = new Line[] { new Line(0, getEndOffset()-getStartOffset(), 0) };
			} else {
				synchronized (__lines) {
					__lines.clear();
					int base = getStartOffset();
					int [] wordBreaks = getWordBreaks();
					int start = 0, end = 0;
					int x     = 0;
					int start_x = 0;
					for (int j = 0; j < wordBreaks.length; j++) {
						int start_2 = end;
						end = wordBreaks[j];
						// Each word is measured at its position in the unwrapped paragraph
						// (start_x+x), so tab widths match the unwrapped layout.
						int w = displayData.getWidth(start_x+x, base + start_2, base + end);
						// A word that fits, or that begins an empty line, is appended to the current
						// line; one that does not starts a new line. A single word wider than the
						// width still gets a line of its own, so lines may overflow.
						if (x+w <= width || x == 0) {
							x += w;
						} else {
							// Example, width 50, with pieces "ab" 30, " " 10 and "cd" 30. After
							// the first two, x=40. "cd" overflows, so Line(0,3,0) is closed,
							// start_x becomes 40 and x becomes 30.
							int start0 = start;
							start = start_2;
							__lines.add(new Line(start0, start, start_x));
							start_x += x;
							x = w;
						}
					}
					
					// The last open line is added only if it has width; in the example this gives
					// Line(3,5,40).
					if (x > 0) {
						__lines.add(new Line(start, end, start_x));
					}
					
					cached_lines = (Line []) __lines.toArray(new Line[__lines.size()]);
				}
			}
		}
		return cached_lines;
	}
	
	/**
	 * The minimum width is the widest single word, since a word is never split across lines. Each
	 * word is measured at its unwrapped x position.
	 */
	private int getMinimumWidth() {
		int width = 0;
		int base = getStartOffset();
		int [] wordBreaks = getWordBreaks();
		int prev = base;
		int x    = 0;
		for (int j=0; j < wordBreaks.length; j++) {
			int prev2 = prev;
			prev = base+wordBreaks[j];
			int w = displayData.getWidth(x, prev2, prev);
			width = Math.max(width, w);
			x += w;
		}
		return width;
	}
	
	/**
	 * Sets the size of the view.  This should cause layout of the view
	 * if the view has any layout duties.  This is the method called by
	 * the layout engine when the allocation is changed.  This is a bit
	 * different from <code>setBounds</code>, which is the maintenance
	 * method for a <code>javax.swing.text.View</code> which is storing
	 * bounds information.  This is the method that actually causes a
	 * potentially expensive operation to happen, so needs to be used
	 * with care.
	 */
	public void setSize(float width, float height) {
		// A new width invalidates the wrapped lines and reports a possible change on both axes
		// before the size is stored.
		if ((int) width != getWidth()) {
			cached_lines = null;
			preferenceChanged(null, true, true);
		}
		super.setSize(width, height);
	}

	/**
	 * Return maximum size of this view as a <code>float</code>.
	 */
	public float getMaximumSpan(final int axis) {
		switch (axis) {
			case X_AXIS:
				return displayData.getWidth();
			case Y_AXIS:
				return getLinesHeight();
		}
		throw new IllegalArgumentException("Invalid axis: "+axis);
	}

	/**
	 * Return preferred size of this view as a <code>float</code>.
	 */
	public float getPreferredSpan(final int axis) {
		switch (axis) {
			case X_AXIS:
				final int width = getWidth();
				// An unbounded width (Integer.MAX_VALUE) reports a preferred width of 100 instead.
				if (width == Integer.MAX_VALUE) {
					return 100;
				}
				return width;
			case Y_AXIS:
				return getLinesHeight();
		}
		throw new IllegalArgumentException("Invalid axis: "+axis);
	}

	/**
	 * Return minimum size of this view as a <code>float</code>.
	 */
	public float getMinimumSpan(final int axis) {
		switch (axis) {
			case X_AXIS: return getMinimumWidth();
			case Y_AXIS: return getLinesHeight();
		}
		throw new IllegalArgumentException("Invalid axis: "+axis);
	}
	
	private int getLinesHeight() {
		Line [] lines = getLines();
		// A single line uses the height of the whole unwrapped paragraph.
		if (lines.length == 1) { // rectangle
			return displayData.getHeight();
		}
		int h = 0;
		for (int j=0; j < lines.length; j++) {
			h += lines[j].getHeight();
		}
		return h;
	}

	protected boolean preferenceMightChange(final int axis) {
		if (axis == Y_AXIS) {
			int height = getHeight();
			// The height preference may change when the view has no height yet or its height
			// differs from the sum of the line heights.
			return (height == 0 || height != getLinesHeight());
		}
		return true; // conservative
	}
}
