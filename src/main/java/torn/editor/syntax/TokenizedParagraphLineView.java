/*
 * Swing view that draws one paragraph element as a single unwrapped line of tokens, taking sizes,
 * widths and offset lookups from the inherited displayData. paint() draws layered highlights
 * first, then paints the paragraph in up to three runs split around the selection. Each token is
 * drawn through paintToken, followed by translucent extra-selection fills from the container's
 * "extraSelectionSet" client property and zigzag underlines from the paragraph's
 * "SemanticAnalyzer" attribute. viewToModel and modelToView convert between x positions and
 * document offsets through displayData. Every entry point sets tabBase to alloc.x first, so tab
 * widths are counted from the view's left edge.
 */
package torn.editor.syntax;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

import torn.editor.common.SegmentCache;

/**
 * ParagraphView which renders the paragraph elements
 * as a whole line of text with no border.
 *
 */

public class TokenizedParagraphLineView extends BasicTokenizedParagraphView {
    
    /** The Rectangle object shared when painting the token fragments.
     */
    private static final Rectangle rect = new Rectangle();
    
    /** Creates a new instance of TokenizedParagraphLineView */
    public TokenizedParagraphLineView(Element el) {
        super(el);
    }
    
    /** Returns the desired span of the view on the given axis.
    */
    public float getPreferredSpan (int axis) {

        // X gives the whole line width and Y the line height; any other axis is rejected.
        switch (axis) {
            case View.X_AXIS:
                return displayData.getWidth();
                
            case View.Y_AXIS:
                return displayData.getHeight();
                
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }
    
    /** Paint last displayed layout.
     * @param a the allocation to the view
     */
    public void paint(Graphics g, Shape a) {
        
        Rectangle alloc = (a instanceof Rectangle)
                        ? (Rectangle)a 
                        : a.getBounds();

        // Do not render when totally free of bounds
        if (!g.hitClip(alloc.x, alloc.y, alloc.width, alloc.height)) {
            return;
        }

        Element el = getElement();
        int start = el.getStartOffset();
        int end = el.getEndOffset();
        Container container = getContainer();
        // Must be set before any width measurement below, since tab expansion counts from tabBase.
        tabBase = alloc.x;

        if (container instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent)container;
            Highlighter h = tc.getHighlighter();
            // Highlights are painted before the text so the glyphs land on top of them.
            if (h instanceof LayeredHighlighter) {
              ((LayeredHighlighter)h).paintLayeredHighlights(g, start,
                                       end, a, tc, this);
            }
            
            // Paint the selected part of the paragraph
            // in the selected text color.
            Color bg = null;
            Caret caret = tc.getCaret();
            // The selected-text colour applies only when there is no caret or the selection is
            // shown. A null bg paints the whole paragraph normally.
            if (caret == null || caret.isSelectionVisible()) {
                bg = tc.getSelectedTextColor();
            }
            if (bg != null) {
                int p0 = tc.getSelectionStart();
                int p1 = tc.getSelectionEnd();
                if (p0 != p1) {
                    // Clamp the selection into [start, end]; a selection lying wholly outside
                    // collapses to p0 == p1 and falls through to a normal paint.
                    if (p0 <= start) {
                        p0 = start;
                    } else {
                        p0 = Math.min(p0, end);
                    }
                    if (p1 >= end) {
                        p1 = end;
                    } else {
                        p1 = Math.max(p1, start);
                    }
                    // Example: for paragraph [100,150) and selection [120,200), clamping gives
                    // [120,150). That paints [100,120) plainly, then [120,150) in bg, with no
                    // third run because p1 equals end.
                    if (p0 != p1) {
                        if (p0 > start) {
                          paint(g, alloc, start, p0, null);
                        }
                        paint(g, alloc, p0, p1, bg);
                        if (p1 < end) {
                          paint(g, alloc, p1, end, null);
                        }
                        return;
                    }
                }
            }
        }
        // Reached when there is no text component, no selection colour, or no selection overlap.
        paint(g, alloc, start, end, null);
    }

    /**
     * Paints the document range [start, end) token by token; bg, when non-null, is the
     * selected-text color passed on to paintToken.
     */
    private void paint(Graphics g, Rectangle alloc,
                       int start, int end, Color bg) {
        

        // Token indexes for the first and last positions of the run; TokenSet expects
        // paragraph-relative offsets.
        TokenSet tokenSet = displayData.getTokenSet();
        int paragraphStartOffset = getStartOffset();
        int startTokenIndex = tokenSet.getTokenIndexAtPosition(
            start - paragraphStartOffset);
        int endTokenIndex = tokenSet.getTokenIndexAtPosition(
            end - paragraphStartOffset);
        int x = alloc.x;
        // Measures the text before start so this run starts at the right x.
        if (start > paragraphStartOffset) {
            x += displayData.getWidth(x, paragraphStartOffset, start);
        }

        // Start x of this run, used later by the selection and underline overlays.
        int paintStartX = x;

        // The borrowed segment goes back in the finally block, even if painting throws.
        Segment s = SegmentCache.getSegment();

        try {
            int endOffset;
            int startOffset;
            int underlineStartOffset;

            // end of the previous token, initially the start of the first one
            endOffset = paragraphStartOffset
                + tokenSet.getTokenStartOffset(startTokenIndex);
            // Underlines begin at the later of the first token's start and the run start.
            underlineStartOffset = endOffset;
            if (underlineStartOffset < start){
                underlineStartOffset = start;
            }

            TokenDisplayData[] tokenDisplayData = displayData.getTokenDisplayData();
            // The loop includes the token holding end, whose range is clipped below.
            for (int tdIdx = startTokenIndex; tdIdx <= endTokenIndex; tdIdx++) {

                TokenDisplayData tdd = tokenDisplayData[tdIdx];

                // Tokens are contiguous, so each starts where the previous one ended.
                startOffset = endOffset;
                endOffset = paragraphStartOffset + tokenSet.getTokenEndOffset(tdIdx);
                
                // Clipping marks a fragment. For example, token [100,130) in run [120,150) becomes
                // [120,130), and its width is then measured uncached so the stored whole-token
                // width is kept.
                boolean fragment = false;
                if (startOffset < start) {
                    startOffset = start;
                    fragment = true;
                }
                if (endOffset > end) {
                    endOffset = end;
                    fragment = true;
                }

                assert(endOffset >= startOffset);
                
                // Text is fetched and converted before measuring, which is the precondition of the
                // *_initializedText width methods.
                PackageUtils.getText(getDocument(), startOffset, endOffset, s);
                
                tdd.applyTextConversion(displayData, s);
                
                int width = fragment
                    ? tdd.getFragmentWidth_initializedText(displayData, x, 
                        startOffset, endOffset, s)
                    : tdd.getWidth_initializedText(displayData, x, 
                        startOffset, endOffset, s);
                
                // Zero-width tokens are skipped. Tokens outside the clip are measured but not
                // drawn, and still advance x.
                if (width > 0) {
                    if (g.hitClip(x, alloc.y, width, alloc.height)) {
                        // The shared rect is reused for every token instead of allocating one.
                        rect.setBounds(x, alloc.y, width, alloc.height);
                        paintToken(g, rect, startOffset, endOffset, tdd, s, bg);
                    }
                    x += width;
                }                
            }

            // extra selection set
            paintExtraSelectionSet(g, paintStartX, alloc.y, alloc.height, 
                start, endOffset);

            // underlines
            if (endOffset != -1) {
                // Underlines cover from underlineStartOffset up to the clipped end of the last
                // token, drawn along the bottom of the allocation.
                paintUnderlines(g, paintStartX, alloc.y + alloc.height,
                    underlineStartOffset, endOffset);
            }
        }
        finally {
            SegmentCache.releaseSegment(s);
        }
    }
      
    /**
     * Fills each extra-selection fragment overlapping the range in its type colour at 30% alpha.
     * Iteration is synchronized on the set, so writers locking the same object wait until painting
     * finishes.
     */
    private void paintExtraSelectionSet(Graphics g, int x, int y, int h, int paragraphStartOffset, int paragraphEndOffset) {
        TypedFragmentSet extraSelSet = null;
        Container container = getContainer();
        if (container instanceof JTextComponent) {
            extraSelSet = (TypedFragmentSet)((JTextComponent)container).
                    getClientProperty("extraSelectionSet");
        }
        
        if (extraSelSet != null) {
            synchronized (extraSelSet) {
                for (TypedFragment selection : extraSelSet.getFragments(paragraphStartOffset, paragraphEndOffset)) {
                    
                    int selectionStartX, selectionWidth;
                    // Fragment starting before the range: the fill begins at x and spans from the
                    // range start to the fragment end.
                    if (paragraphStartOffset > selection.getStartOffset()) {
                        selectionStartX = x;
                        selectionWidth = displayData.getWidth(x, paragraphStartOffset, 
                           selection.getEndOffset());
                        
                    } else if (paragraphEndOffset < selection.getStartOffset()) {
                        selectionStartX = x + paragraphEndOffset;
                        selectionWidth = displayData.getWidth(selectionStartX,  
                            selection.getStartOffset(), selection.getEndOffset());
                    } else {
                        // Usual case: the fill is shifted right by the width of the text before
                        // the fragment, then spans the fragment.
                        selectionStartX = x + displayData.getWidth(x, paragraphStartOffset, 
                           selection.getStartOffset());
                        selectionWidth = displayData.getWidth(selectionStartX,
                            selection.getStartOffset(), selection.getEndOffset());
                    }

                    g.setColor(TokenizedParagraphViewSupport.getExtraSelectionColor(selection.getType()));
                    // Needs a Graphics2D. After each fill the composite is set back to opaque
                    // SRC_OVER so later drawing is not translucent.
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                        0.3f));
                    g2.fillRect(selectionStartX, y, selectionWidth, h);
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                        1.0f));
                }
            }
        }
    }

    /**
     * Draws a zigzag for each semantic fragment overlapping [start, end), with the same three
     * placement cases as the extra-selection fills. y is the bottom edge of the allocation.
     */
    private void paintUnderlines(Graphics g, int x, int y, int start, int end) {
        AttributeSet paragraphAttributes = getElement().getAttributes();
        TypedFragmentSet underlineSet = (TypedFragmentSet)paragraphAttributes.getAttribute("SemanticAnalyzer");
        if (underlineSet != null) {
            synchronized (underlineSet) {
                for (TypedFragment underline : underlineSet.getFragments(start, end)) {
                    
                    int underlineStartX, underlineWidth;
                    if (start > underline.getStartOffset()) {
                        underlineStartX = x;
                        underlineWidth = displayData.getWidth(underlineStartX, start, underline.getEndOffset());
                    } else if (end < underline.getStartOffset()) {
                        underlineStartX = x + end;
                        underlineWidth = displayData.getWidth(underlineStartX, underline.getStartOffset(), underline.getEndOffset());
                    } else {
                        underlineStartX = x + displayData.getWidth(x, start, underline.getStartOffset());
                        underlineWidth = displayData.getWidth(underlineStartX, underline.getStartOffset(), underline.getEndOffset());
                    }

                    // Foreground: zigzag line
                    g.setColor(TokenizedParagraphViewSupport.getUnderlineColor(underline.getType()));
                    // Each 2-pixel step alternates between y-3 and y-1. For width 6, the steps at
                    // xPos 0, 2 and 4 go down, up, down.
                    for (int xPos = 0; xPos < underlineWidth; xPos += 2) {
                        g.drawLine(underlineStartX + xPos, y + ((xPos % 4 == 0) ? -3 : -1),   
                            underlineStartX + xPos + 2, y + ((xPos % 4 == 0) ? -1 : -3));
                    }
                }
            }
        }
    }
    
    /**
     * Bias is always Forward. An x resolving to the paragraph's end offset is stepped back one, so
     * the result stays before the paragraph's last position.
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {

        Rectangle alloc = (a instanceof Rectangle)
                            ? (Rectangle)a 
                            : a.getBounds();

        tabBase = alloc.x;

        bias[0] = Position.Bias.Forward;
        int offset = displayData.getOffset(alloc.x, (int)x);
        if (offset == getEndOffset())
            offset--;

        return offset;
    }

    /**
     * The start maps to the left edge and the end to the allocation's right edge. Any other
     * in-range position maps to alloc.x plus the text width from start to pos. The result is
     * always a zero-width rectangle of full height, and out-of-range positions throw.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias bias)
      throws BadLocationException {
        
        Rectangle alloc = (a instanceof Rectangle)
                          ? (Rectangle)a 
                          : a.getBounds();

        tabBase = alloc.x;

        int start = getStartOffset();
        if (pos == start)
            return new Rectangle(alloc.x, alloc.y, 0, alloc.height);

        int end = getEndOffset();
        if (pos == end)
            return new Rectangle(alloc.x+alloc.width, alloc.y, 0, alloc.height);

        if (pos < start || pos > end)
            throw new BadLocationException("modelToView - can't convert", pos);

        int width = displayData.getWidth(alloc.x, start, pos);
        return new Rectangle(alloc.x+width, alloc.y, 0, alloc.height);
    }

    /**
     * Delegates to displayData, which owns the size data.
     */
    protected boolean preferenceMightChange(int axis) {
        return displayData.preferenceMightChange(axis);
    }
}
