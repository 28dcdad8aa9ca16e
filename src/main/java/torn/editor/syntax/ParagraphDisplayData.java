package torn.editor.syntax;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import torn.editor.common.SegmentCache;

/**
 * Class that holds display information about one SyntaxDocument paragraph's
 * (Element) behavior. Display data is initialized lazily. Code
 * using this data must guarantee that each change to document will be handled
 * in an appropriate manner (using updateCachedDataAfterUpdate method).
 * Also attributes of paragraphs can be directly accessed.
 */
final class ParagraphDisplayData {

	// Constants -----------------------------------------------------
	
    /** Constant for invalid cached value */
    private static final int UNKNOWN = -1;

	
	// Attributes ----------------------------------------------------

	/** View attached to this data */
    final BasicTokenizedParagraphView view;

    /** Paragraph related to this data */
	final Element element;

    /** Attributes of paragraph (shortcut to element.getAttributes()) */
    final AttributeSet paragraphAttributes;

    /** StyleContext used by the document */
	final StyleContext styleContext;
	
	/** Cached TokenSet for text in represented paragraph */
	private TokenSet cached_tokenSet;
	
	/** Cached token data for given paragraph */
    private TokenDisplayData[] cached_tokenData;
    
    /** 
     * Cached width information completely depending on backed document.
     * Realize that width information can be also dependent on font when
     * associated font size change.
     * This value is UNKNOWN when invalidated.
     */
    private int cached_totalWidth = UNKNOWN;
    
    /** Copy of value before invalidation occurs */
    private int widthBeforeInvalidate = UNKNOWN;
    

    /** 
     * Cached height information completely depending on backed document.
     * Realize that height information can be also dependent on font when
     * associated font size change.
     * This value is UNKNOWN when invalidated.
     */
    private int cached_height = UNKNOWN;

    /** Copy of height value before invalidation occurs */
    private int heightBeforeInvalidate = UNKNOWN;
    
    // Paragraph attribute cache part ----------------------------------
    
    /** Flag showing whether paragraph cached attributes are valid now */
    private boolean cachedParagraphAttributeValid;

    /** Cached value for "TextConversion" paragraph attribute */
    private Object cachedParagraphAttribute_TextConversion;

    /** Cached value for "Bold" paragraph attribute */
    private Object cachedParagraphAttribute_Bold;

    /** Cached value for "Italic" paragraph attribute */
    private Object cachedParagraphAttribute_Italic;

    /** Cached value for "FontSize" paragraph attribute */
    private Object cachedParagraphAttribute_FontSize;

    /** Cached value for "FontFamily" paragraph attribute */
    private Object cachedParagraphAttribute_FontFamily;

    
	// Constructor ---------------------------------------------------
    
    /** 
     * Creates properly initialized ParagraphDisplayData class instance
     * for the paragraph of given view.
     * 
     * @param view view whose paragraph is represented by this class
     */
	public ParagraphDisplayData(BasicTokenizedParagraphView view) {
	    this.view = view;
		this.element = view.getElement();
		this.paragraphAttributes = element.getAttributes();
		this.styleContext = ((SyntaxDocument)	
			    element.getDocument()).getStyleContext();
	}

	
	// Cached data provider methods ----------------------------------
	
    /**
	 * Updates (or just invalidates) cached data after document event.
	 * This method handles the way that invalidation of cached
	 * information is done.
	 * 
	 * @param change document event to be handled by this method
	 */
	public void updateCachedDataAfterUpdate(DocumentEvent change) {
	    // Note that we store valid width for preferenceMightChange to answer true
	    // when invalidated after being valid
	    widthBeforeInvalidate = cached_totalWidth;
        // Both sizes are reset on every event, and the previous values are kept so
        // preferenceMightChange can report whether a valid value was just lost.
        cached_totalWidth = UNKNOWN;
        heightBeforeInvalidate = cached_height;
        cached_height = UNKNOWN;
        
        // Paragraph's attributes might have changed by this event
        // Please note that SyntaxDocument internally updates tokens and
        // issues changes using separate event (which have to be detected in
        // if-statement below)
        boolean attributesMightChange = 
            change.getType() == DocumentEvent.EventType.CHANGE
            && !(change instanceof SyntaxDocument.TokenSetUpdateEvent);
        // Only a CHANGE event that is not a token-set update can alter paragraph attributes, so
        // the attribute cache survives plain inserts, removals and token updates.
        if (attributesMightChange) {
            cachedParagraphAttributeValid = false;
        }
            
	    // With no cached token set there is nothing to reconcile; the next getTokenSet call
	    // resolves it fresh.
	    if (cached_tokenSet != null) {
	        if (cached_tokenData != null) {
    	        // We must check if this was an update to paragraph token set.
    	        // If yes, we must check whether previous token set was
    	        // same/differ (and in which way) from the new one.
    	        TokenSet oldTokenSet = cached_tokenSet;
                // The new token set is read from the "TokenSet" paragraph attribute and replaces
                // the cached one before the old and new layouts are compared.
                TokenSet newTokenSet = cached_tokenSet = 
        	            resolveTokenSet();
                int oldTokenCount = oldTokenSet.getTokenCount();
                int newTokenCount = newTokenSet.getTokenCount();
                // Equal token counts allow reuse of the existing array in place; a different count
                // forces the array to be rebuilt.
                if (oldTokenCount == newTokenCount) {
                    // Attributes are re-resolved when paragraph attributes may have changed or
                    // token boundaries or types differ; otherwise styles stay valid and only
                    // measured sizes are dropped.
                    if (attributesMightChange || !PackageUtils.isTokenLayoutIdentical(
                            oldTokenSet, newTokenSet, newTokenCount)) {
                        invalidateTokenData(newTokenSet);
                    } else {
                        invalidateCachedSizeValues();
                    }
                } else {
                    // In this case we will try to preserve cached data and
                    // expand their array to fit new token table size.
                    invalidateAndExpandCachedTokenData(newTokenSet,
                            oldTokenCount, newTokenCount);
                }
	        } else {
	            // cached token data are not initialized
	            cached_tokenSet = null;
	        }
	    }
	}
	
	
	/** 
	 * Internal method for invalidation of cached token data in their
	 * associated display data. As only certain values have to be removed,
	 * not all cached values are invalidated. */
	private void invalidateCachedSizeValues() {
	    // Called only after the caller has checked that token data exists.
	    assert cached_tokenData != null;
	    for (TokenDisplayData data : cached_tokenData) {
	        data.invalidateSizeData();
	    }
	}
	
	
	/** 
	 * Internal method for creation of cached token data in their
	 * associated display data based on supplied token set.
	 */
	private TokenDisplayData[] createTokenData(TokenSet tokenSet) {
        // One display entry per token, index-aligned with the token set, so entry i always
        // describes token i.
        TokenDisplayData[] tokenData = new TokenDisplayData[tokenSet.getTokenCount()];
        Tokenizer tokenizer = getTokenizer();
        // Without a tokenizer there are no style names to look up, so every token gets the empty
        // attribute set.
        if (tokenizer == null) {
            // Produce array with empty style for each token
            for (int i=0; i < tokenData.length; i++) {
                tokenData[i] = new TokenDisplayData(SimpleAttributeSet.EMPTY);
            }
        } else {
            // Put data into each element of array
            for (int i=0; i < tokenData.length; i++) {
                tokenData[i] = new TokenDisplayData(
                        resolveTokenAttributes(tokenizer, tokenSet.getTokenType(i)));
            }
        }
        return tokenData;
	}
	
	
	/** 
	 * Internal method for invalidation of cached token data in their
	 * associated display data based on supplied token set. 
	 */
	private void invalidateTokenData(TokenSet newTokenSet) {
	    assert cached_tokenData != null;
        Tokenizer tokenizer = getTokenizer();
        // The token count has already been checked to match, so index i in the cached array refers
        // to the same token i in the new set.
        if (tokenizer == null) {
            // Produce array with empty style for each token
            for (TokenDisplayData data : cached_tokenData) {
                data.changeTokenAttributes(SimpleAttributeSet.EMPTY);
            }
        } else {
            // Put data into each element of array
            for (int i=0; i < cached_tokenData.length; i++) {
                cached_tokenData[i].changeTokenAttributes(
                        resolveTokenAttributes(tokenizer, newTokenSet.getTokenType(i)));
            }
        }
	}

	
	/** 
	 * Internal method for preservation invalidation (except for cases when
	 * nothing changed - keys and values are modifiable) of cached token data
	 * in their associated display data based on supplied token set but in 
	 * case that they have different size than cached token data (and thus
	 * cached surely differs from new data).. 
	 */
	private void invalidateAndExpandCachedTokenData(TokenSet newTokenSet,
	        int oldTokenCount, int newTokenCount) 
	{
	    assert cached_tokenData != null;
        Tokenizer tokenizer = getTokenizer();
	    
	    // First create new array, copy old data, and switch to this array
	    TokenDisplayData[] oldTokenData = cached_tokenData;
	    // Existing entries are reused up to the smaller count; for example, going from 5 to 7
	    // tokens keeps 5 entries and creates 2, while going from 7 to 3 keeps 3 and drops 4.
	    TokenDisplayData[] newTokenData = new TokenDisplayData[newTokenCount];
	    int preservedTokenCount = Math.min(newTokenCount, oldTokenCount);
	    System.arraycopy(oldTokenData, 0, newTokenData, 0, preservedTokenCount);

	    if (tokenizer == null) {
	        // Produce array with empty style for each token

	        // Change old tokens
	        for (int i=0; i<preservedTokenCount; i++) {
                // Reused entries still have their attributes reset, because an entry at index i
                // may now belong to a token of another type.
                newTokenData[i].changeTokenAttributes(SimpleAttributeSet.EMPTY);
	        }
	        // Add new tokens
	        for (int i=preservedTokenCount; i < newTokenCount; i++) {
                newTokenData[i] = new TokenDisplayData(SimpleAttributeSet.EMPTY);
            }
	    } else {
	        // Change old tokens
	        for (int i=0; i<preservedTokenCount; i++) {
	            newTokenData[i].changeTokenAttributes(resolveTokenAttributes(tokenizer, 
	                        newTokenSet.getTokenType(i)));
	        }
	        // Add new tokens
            for (int i=preservedTokenCount; i < newTokenCount; i++) {
                newTokenData[i] = new TokenDisplayData(resolveTokenAttributes(tokenizer,
                        newTokenSet.getTokenType(i)));
            }
        }
	    // The array is swapped only after every slot is filled, so the cache never holds null
	    // entries.
	    cached_tokenData = newTokenData;
	}
	
    /** 
     * Returns TokenDisplayData[] object stored by this cached data instance
     * or creates it if it doesn't exist. Thus never returns null.
     */
    public TokenDisplayData[] getTokenDisplayData() {
        // Building token data needs the token set, so calling this also fills the token set cache.
        if (cached_tokenData == null) {
            cached_tokenData = createTokenData(getTokenSet());
        }
        return cached_tokenData;
    }

	/** 
	 * Returns TokenSet stored by this cached data instance
	 * or resolves it if it doesn't exist. Thus never returns null.
	 */
	public TokenSet getTokenSet() {
		if (cached_tokenSet == null) {
			cached_tokenSet = resolveTokenSet();
		}
		return cached_tokenSet;
	}

    
	// Text measure related methods --------------------------------------------
	
    /** Called to find the offset within the document that corresponds
     *  to the given visual location.  x0 and x1 are the bounds of the 
     * available space to draw the text in (used for tab calculations).
     * This is like a modelToView method. */
    public int getOffset(int x0, int x1) {
        // The segment comes from a shared pool and is returned in the finally block, even on an
        // early return or exception.
        Segment text = SegmentCache.getSegment();
        int x = x0;
        try {
            int startOffset = element.getStartOffset();
            int startIndex, endIndex;
            
            // Fetch token objects
            endIndex = startOffset;
            TokenSet tokenSet = getTokenSet();
            TokenDisplayData[] tokenData = getTokenDisplayData();
            
            // Cycle through tokens and find the one ending after x1
            for (int i=0; i < tokenData.length; i++) {
                TokenDisplayData data = tokenData[i];
                startIndex = endIndex;
                endIndex = startOffset + tokenSet.getTokenEndOffset(i);
                // Each token is measured at its running x position because tab widths depend on
                // where the text starts.
                int width = data.getWidth_uninitializedText(
                        this, x, startIndex, endIndex, text);
                
                // Check if it fits into token and if yes, then find out exact position
                if (x + width >= x1) {
                    
                    // Get font and its metrics and set up segment to be measured
                    Font font = null;
                    FontMetrics fontMetrics = null;
                    Font newFont = data.getFont(this);
                    // font starts as null, so this test always passes here and fontMetrics is
                    // never null when used below.
                    if (newFont != font) {
                        fontMetrics = styleContext.getFontMetrics(font = newFont);
                    }
                    
                    // Load the text and measure
                    PackageUtils.getText(element.getDocument(),
                            startIndex, endIndex, text);
                    // Measurement must be done on the converted text so that offsets match what is
                    // drawn.
                    data.applyTextConversion(this, text);
                    try {
                        return startIndex + Utilities.getTabbedTextOffset(
                                text, fontMetrics, x, x1, view, startIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.err.println();
                        e.printStackTrace();
                        // The exception is re-thrown with the segment contents, tab settings,
                        // metrics and full document text so the failing input can be reproduced.
                        StringBuilder message = new StringBuilder(
                                "Debug information for issue 134.");
                        message.append("s.begin=").append(text.getBeginIndex()).append(';');
                        message.append("s.end=").append(text.getEndIndex()).append(';');
                        message.append("s.array=[");
                        for (char t : text.array) {
                            message.append((int) t).append(',');
                        }
                        message.append("];\n");
                        message.append("s.array.length=").append(text.array.length).append(';');
                        message.append("e.tabsize=").append(view.getTabSize()).append(';');
                        message.append("e.tabbase=").append(view.getTabBase()).append(';');
                        message.append("metrics=").append(fontMetrics).append(";\n");
                        message.append("x0=").append(x).append(';');
                        message.append("x1=").append(x1).append(';');
                        message.append("startOffset=").append(startIndex).append(';');
                        message.append("\n").append("Document:\n");
                        message.append("Length:" + view.getDocument().getLength());
                        try {
                            message.append("\nText:" + view.getDocument().getText(0, view.getDocument().getLength()));
                        } catch (BadLocationException e1) {
                            e1.printStackTrace();
                        }
                        throw new RuntimeException(message.toString(), e);
                    }
                }
                x += width;
            }
        } finally {
            SegmentCache.releaseSegment(text);
        }
        // If x1 lies beyond all tokens, the position maps to the end of the paragraph.
        return element.getEndOffset();
    }
    
	    
	/** Returns total paragraph width */
	public int getWidth() {
	    // The full width is measured from the view's tab base and cached until the next document
	    // event.
	    if (cached_totalWidth == UNKNOWN) {
	        cached_totalWidth = calculateWidth(view.tabBase,
	                element.getStartOffset(), element.getEndOffset());
	    }
        return cached_totalWidth;
    }
	
	
	/** Returns width of given paragraph fragment */
	public int getWidth(int tabBase, int startOffset, int endOffset) {
        // Only a request covering the whole paragraph uses the cache; fragments are always
        // measured again.
        if (startOffset == element.getStartOffset() 
          && endOffset == element.getEndOffset()) 
        {
            return getWidth();
        } else {
            return calculateFragmentWidth(tabBase, startOffset, endOffset);
        }
	}
    
	/** Calculates element width */
	private int calculateWidth(int x0, int startOffset, int endOffset) {
        TokenSet tokenSet = getTokenSet();
        // The cached token set may be stale until the next update reaches this object, so width is
        // reported as 0 rather than measured with outdated token boundaries.
        if (tokenSet != paragraphAttributes.getAttribute("TokenSet")) {
            return 0;
        }
        Segment text = SegmentCache.getSegment();
        try {
            int startIndex, endIndex;
            int width = 0;
            endIndex = startOffset;
            TokenDisplayData[] tokenData = getTokenDisplayData();

            for (int i=0; i < tokenData.length; i++) {
                TokenDisplayData data = tokenData[i];
                
                // Get next token position
                startIndex = endIndex;
                // Token end offsets are relative to the paragraph, so they are shifted by the
                // paragraph start to give document offsets.
                endIndex = startOffset + tokenSet.getTokenEndOffset(i);
                
                // Update width
                width += data.getWidth_uninitializedText(
                        this, x0+width, startIndex, endIndex, text);
            }
            return width;
        } finally {
            SegmentCache.releaseSegment(text);
        }
	}

    /** Calculates element width fragment */
    private int calculateFragmentWidth(int x0, int startOffset, int endOffset) {
        TokenSet tokenSet = getTokenSet();
        if (tokenSet != paragraphAttributes.getAttribute("TokenSet")) {
            return 0;
        }
        Segment text = SegmentCache.getSegment();
        try {
            int paraStartOffset = element.getStartOffset();
            int startIndex, endIndex;
            int width = 0;
            // Relative positions locate the first and last tokens touched by the fragment; the
            // loop then starts at the first token's start.
            int startToken = tokenSet.getTokenIndexAtPosition(
                    startOffset - paraStartOffset);
            int endToken = tokenSet.getTokenIndexAtPosition(
                    endOffset - paraStartOffset);
            endIndex = paraStartOffset + tokenSet.getTokenStartOffset(startToken);
            TokenDisplayData[] tokenData = getTokenDisplayData();
            
            for (int i=startToken; i <= endToken; i++) {
                TokenDisplayData data = tokenData[i];
                
                // Get next token position
                startIndex = endIndex;
                endIndex = paraStartOffset + tokenSet.getTokenEndOffset(i);
                
                // Update width
                if (startIndex >= startOffset && endIndex <= endOffset) {
                    // Whole token lies inside the fragment, so use its full width
                    width += data.getWidth_uninitializedText(this, 
                            x0+width, startIndex, endIndex, text);
                } else {
                    // Token is only partially covered, measure just that part
                    width += data.getFragmentWidth_uninitializedText(
                            this, 
                            x0+width,
                            Math.max(startOffset, startIndex),
                            Math.min(endOffset, endIndex),
                            text);
                }
            }
            return width;
        } finally {
            SegmentCache.releaseSegment(text);
        }
    }
    
    
    /** Returns height of text. */
    public int getHeight() {
        if (cached_height == UNKNOWN) {
            int height = 0;
            Font font = null;
            TokenDisplayData[] tokenData = getTokenDisplayData();
            // Line height is the largest font height among the tokens; metrics are looked up again
            // only when the font object changes from the previous token.
            for (int i=0; i < tokenData.length; i++) {
                Font newFont = tokenData[i].getFont(this);
                if (newFont != font) {
                    height = Math.max(height, 
                        styleContext.getFontMetrics(font = newFont).getHeight());
                }
            }
            // The result is cached until the next document event; an empty token set gives a
            // height of 0.
            cached_height = height;
        }
        return cached_height;
    }

    
    /** Returns height of text snippet. */
    public int getHeight(int startOffset, int endOffset) {
        TokenSet tokenSet = getTokenSet();

        int paraStartOffset = element.getStartOffset();
        int startToken = tokenSet.getTokenIndexAtPosition(
                startOffset - paraStartOffset);
        int endToken = tokenSet.getTokenIndexAtPosition(
                endOffset - paraStartOffset);
        int height = 0;
        Font font = null;
        TokenDisplayData[] tokenData = getTokenDisplayData();
        // The last token is inclusive, so a snippet ending exactly on a token boundary also counts
        // the next token's font.
        for (int i=startToken; i <= endToken; i++) {
            Font newFont = tokenData[i].getFont(this);
            if (newFont != font) {
                height = Math.max(height, 
                    styleContext.getFontMetrics(font = newFont).getHeight());
            }
        }
        return height;
    }
    
    
    // Summarized document access methods ------------------------------
    
    /**
     * This method returns actual Tokenizer instance for document. It
     * returns null if no tokenizer is set.
     */
    private Tokenizer getTokenizer() {
        return ((SyntaxDocument) element.getDocument()).getTokenizer();
    }

    /**
     * This method returns actual AttributeSet for given tokenizer and
     * token type. tokenizer parameter can be obtained using 
     * <code>getTokenizer()</code> method.
     */
    private AttributeSet resolveTokenAttributes(Tokenizer tokenizer, int tokenType) {
        // A style name with no registered style falls back to the empty set, so tokens always have
        // non-null attributes.
        Style style = styleContext.getStyle(tokenizer.getStyleName(tokenType));
        return (style != null) ? style : SimpleAttributeSet.EMPTY;
    }

    
    /**
     * Returns paragraph attribute with given key. This method involves
     * caching so you should use it rather than directly accessing attributes
     * of <code>paragraphAttributes</code> object.
     */
    public Object getParagraphAttribute(Object key) {
        // All five frequently used attributes are loaded together once and reused until a CHANGE
        // event clears the valid flag.
        if (!cachedParagraphAttributeValid) {
            cachedParagraphAttribute_TextConversion =
                paragraphAttributes.getAttribute("TextConversion");
            cachedParagraphAttribute_Italic = paragraphAttributes.getAttribute(
                    StyleConstants.Italic);
            cachedParagraphAttribute_Bold = paragraphAttributes.getAttribute(
                    StyleConstants.Bold);
            cachedParagraphAttribute_FontSize = paragraphAttributes.getAttribute(
                    StyleConstants.FontSize);
            cachedParagraphAttribute_FontFamily = paragraphAttributes.getAttribute(
                    StyleConstants.FontFamily);
            cachedParagraphAttributeValid = true;
        }
        // Identity comparison used makes for fast access
        if (key == "TextConversion") {
            return cachedParagraphAttribute_TextConversion;
        } else if (key == StyleConstants.Italic) {
            return cachedParagraphAttribute_Italic;
        } else if (key == StyleConstants.Bold) {
            return cachedParagraphAttribute_Bold;
        } else if (key == StyleConstants.FontSize) {
            return cachedParagraphAttribute_FontSize;
        } else if (key == StyleConstants.FontFamily) {
            return cachedParagraphAttribute_FontFamily;
        } else {
            return paragraphAttributes.getAttribute(key);
        }
    }
    

    // Shared utility methods --------------------------------------------------
    
    /** Basically detects change between valid/invalid state of width/height */
    public boolean preferenceMightChange(int axis) {
        if (axis == View.X_AXIS) {
            // For width, any valid value dropped at the last event counts as a possible change,
            // without measuring again.
            return (widthBeforeInvalidate != UNKNOWN);
        } else {
            if (heightBeforeInvalidate == UNKNOWN) {
                return false;
            } else {
                // For height, the new value is computed and compared, so a change that keeps the
                // line height does not report a change.
                return getHeight() != heightBeforeInvalidate;
            }
        }
    }

    /** 
     * Called to retrieve the TokenSet for the paragraph represented by this
     * data. It should generally be used only if paragraph in doc
     * is changed, as otherwise it would represent useless spent of memory...
     */
    private TokenSet resolveTokenSet() {
        TokenSet tokenSet = 
            (TokenSet) paragraphAttributes.getAttribute("TokenSet");
        // Every paragraph of a SyntaxDocument is required to carry a TokenSet; its absence is
        // treated as an illegal state, not as an empty paragraph.
        if (tokenSet == null) {
            throw new IllegalStateException("Paragraph should define 'TokenSet' attribute");
        }
        return tokenSet;
    }
}
