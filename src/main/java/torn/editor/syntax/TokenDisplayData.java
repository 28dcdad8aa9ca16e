/*
 * Caches display data for one token. Values are resolved lazily from the token's own AttributeSet,
 * falling back to the paragraph's attributes through ParagraphDisplayData, and cover a Font, a
 * pixel width and a DisplayProperties record. Resolved colours, underline, strike-through and
 * TextConversion are interned in a static map, so tokens with identical settings share one
 * DisplayProperties object. Width methods measure a Segment with Swing's tabbed-text width after
 * applying the token's text conversion. changeTokenAttributes and invalidateSizeData reset the
 * caches so the next getter recomputes them.
 */
package torn.editor.syntax;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

final class TokenDisplayData {
    
    /**
     * Marks _cached_width as needing a fresh measurement.
     */
    private static final int UNKNOWN = -1;
    
    private AttributeSet _tokenAttributes; 
    /**
     * Whole-token width from the first measurement after a reset. Later getWidth_* calls return it
     * whatever their widthAlreadyUsed, so tab stops stay as placed on that first measurement.
     */
    private int _cached_width;
    /**
     * Lazily built font; null means it must be resolved again.
     */
    private Font _font;
    /**
     * Shared interned record, or null until first needed.
     */
    private DisplayProperties _dispProperties;
    
    // Resolved display attributes of a token; equal instances are shared
    // through the cache below to avoid lots of DisplayProperties creation
    static final class DisplayProperties {
        public Color foreground;
        public Color background;
        public boolean underline;    
        public boolean strikeThrough;
        public TextConversion textConversion;
        
        /**
         * Computed by the constructor and set(), and carried over by copy(). hashCode() returns it
         * without recomputing, so fields must change through set() for map lookups to match.
         */
        private int _hashCode;
        
        /**
         * Empty instance used as the scratch key and as a copy target; its hash stays 0 until
         * set() runs.
         */
        DisplayProperties() {
        }
        
        DisplayProperties(Color foreground, Color background, 
            boolean underline, boolean strikeThrough, 
            TextConversion textConversion) {
                
            this.foreground = foreground;
            this.background = background;
            this.underline = underline;
            this.strikeThrough = strikeThrough;
            this.textConversion = textConversion;
            _hashCode = calculateHashCode();
        }

        /**
         * Overwrites every field and rehashes, then returns this. This lets
         * resolveDisplayProperties fill the shared scratch object and pass it straight to the map
         * as a lookup key.
         */
        public DisplayProperties set(Color foreground, Color background, 
            boolean underline, boolean strikeThrough, 
            TextConversion textConversion) {
                
            this.foreground = foreground;
            this.background = background;
            this.underline = underline;
            this.strikeThrough = strikeThrough;
            this.textConversion = textConversion;
            _hashCode = calculateHashCode();
            return this;
        }

        /**
         * XORs the parts together, so foreground must be non-null; resolveDisplayProperties
         * defaults it to black. A null background or conversion contributes nothing, while
         * underline and strike-through each flip their own fixed bit pattern.
         */
        private int calculateHashCode() {
            int code = foreground.hashCode();
            if (background != null) {
                code ^= background.hashCode();
            }
            
            if (underline) {
                code ^= 0x1010;
            }
            
            if (strikeThrough) {
                code ^= 0x2020;
            }
            
            if (textConversion != null) {
                code ^= textConversion.hashCode();
            }
            
            return code;
        }
        
        /**
         * Copies every field including the cached hash, so the copy can be stored as a map key
         * while the scratch original keeps being reused.
         */
        public DisplayProperties copy() {
            DisplayProperties copy = new DisplayProperties();
            
            copy.foreground = this.foreground;
            copy.background = this.background;
            copy.underline = this.underline;
            copy.strikeThrough = this.strikeThrough;
            copy._hashCode = this._hashCode;
            copy.textConversion = this.textConversion;
            return copy;
        }
        
        public int hashCode() {
            return _hashCode;
        }
        
        /**
         * Compares colours and conversion by reference, not by equals(). Two distinct Color
         * objects with the same RGB therefore give separate cache entries, while the singleton
         * conversions from TextConversionFactory always match themselves.
         */
        public boolean equals(Object obj) {
            DisplayProperties otherProp = (DisplayProperties) obj;
            return otherProp.underline == underline && 
                otherProp.strikeThrough == strikeThrough && 
                otherProp.foreground == foreground && 
                otherProp.background == background && 
                otherProp.textConversion ==  textConversion; 
        }
        
    } // final class DisplayProperties
        
    /**
     * Reusable lookup key that every resolveDisplayProperties call overwrites, so its contents
     * hold only until the next call.
     */
    private static final DisplayProperties scratchProperties =
        new DisplayProperties();

    /**
     * Maps each distinct DisplayProperties to a stored copy that serves as both key and value.
     */
    private static final HashMap displayPropertiesCache =
        new java.util.HashMap();
        
    // Constructor
    public TokenDisplayData(AttributeSet tokenAttributes) {

        _tokenAttributes = tokenAttributes;
        _cached_width = UNKNOWN;
    }
    
    /**
     * Drops only the width and keeps font and display properties, for layout changes that leave
     * attributes alone.
     */
    public void invalidateSizeData() {
        _cached_width = UNKNOWN;
    }
    
    /**
     * Font, width and display properties are all derived from the attributes, so all three are
     * reset together.
     */
    public void changeTokenAttributes(AttributeSet newAttributes) {

        _tokenAttributes = newAttributes;
        _cached_width = UNKNOWN;
        _font = null;
        _dispProperties = null;
    }

    /**
     * A token attribute wins; the paragraph attribute is consulted only when the token set returns
     * null for the key.
     */
    private Object getAttribute(ParagraphDisplayData pdd, Object key) {
        Object ret = _tokenAttributes.getAttribute(key);
        return ret != null ? 
            ret : pdd.getParagraphAttribute(key);
    }
    
    /**
     * Built once from family, bold, italic and size, defaulting to Monospaced, plain and 12 when
     * neither token nor paragraph sets them. For example, Bold and Italic both true give Font.BOLD
     * | Font.ITALIC. The Font object itself comes from the paragraph's style context.
     */
    public Font getFont(ParagraphDisplayData pdd) {

        if (_font == null) {
            // no cache so far
            
            String fontFamily;
            int fontStyle;
            int fontSize;
            
            Object obj = getAttribute(pdd, StyleConstants.FontFamily);
            fontFamily = obj != null ? (String)obj : "Monospaced";

            fontStyle = Font.PLAIN;
            obj = getAttribute(pdd, StyleConstants.Bold);
            if (obj != null && ((Boolean)obj).booleanValue()) {
                fontStyle |= Font.BOLD;
            }
            obj = getAttribute(pdd, StyleConstants.Italic);
            if (obj != null && ((Boolean)obj).booleanValue()) {
                fontStyle |= Font.ITALIC;
            }
            
            obj = getAttribute(pdd, StyleConstants.FontSize);
            fontSize = obj != null ? ((Integer)obj).intValue() : 12;
            
            _font = pdd.styleContext.getFont(fontFamily, fontStyle, fontSize);
        }
        
        return _font;
    }

    /**
     * Same resolution as getFont but using paragraph attributes only and without caching, so it
     * needs no token.
     */
    public static Font getFontS(ParagraphDisplayData pdd) {
        String fontFamily;
        int fontStyle;
        int fontSize;
        
        Object obj = pdd.getParagraphAttribute(StyleConstants.FontFamily);
        fontFamily = obj != null ? (String)obj : "Monospaced";

        fontStyle = Font.PLAIN;
        obj = pdd.getParagraphAttribute(StyleConstants.Bold);
        if (obj != null && ((Boolean)obj).booleanValue()) {
            fontStyle |= Font.BOLD;
        }
        obj = pdd.getParagraphAttribute(StyleConstants.Italic);
        if (obj != null && ((Boolean)obj).booleanValue()) {
            fontStyle |= Font.ITALIC;
        }
        
        obj = pdd.getParagraphAttribute(StyleConstants.FontSize);
        fontSize = obj != null ? ((Integer)obj).intValue() : 12;
        
        return pdd.styleContext.getFont(fontFamily, fontStyle, fontSize);
    }
        
    /** Can be called only if the buffer contains the initialized
     * paragraph chars.
     */
    public int getWidth_initializedText(ParagraphDisplayData pdd, int widthAlreadyUsed, 
        int startOffset, int endOffset, Segment sharedBuffer) {

        // Measures sharedBuffer as it stands; endOffset is not read, because the Segment's content
        // decides what is measured. startOffset is handed to the tab expander as the document
        // offset of the first char.
        if (_cached_width == UNKNOWN) {
            _cached_width = Utilities.getTabbedTextWidth(sharedBuffer, 
                pdd.styleContext.getFontMetrics(getFont(pdd)),
                widthAlreadyUsed, pdd.view, startOffset);
        }

        return _cached_width;
    }

    /**
     * Loads the document text for [startOffset, endOffset) into sharedBuffer, converts it, then
     * measures and caches the width. Afterwards sharedBuffer holds that text, possibly in a fresh
     * converted array.
     */
    public int getWidth_uninitializedText(ParagraphDisplayData pdd, int widthAlreadyUsed, 
        int startOffset, int endOffset, Segment sharedBuffer) {

        if (_cached_width == UNKNOWN) {
            PackageUtils.getText(pdd.element.getDocument(), startOffset, endOffset, sharedBuffer);
    
            applyTextConversion(pdd, sharedBuffer);
    
            _cached_width = Utilities.getTabbedTextWidth(sharedBuffer, 
                pdd.styleContext.getFontMetrics(getFont(pdd)),
                widthAlreadyUsed, pdd.view, startOffset);
        }

        return _cached_width;
    }

    /**
     * Left uncached because the result covers only part of the token and would otherwise overwrite
     * the whole-token width.
     */
    public int getFragmentWidth_initializedText(ParagraphDisplayData pdd, 
        int widthAlreadyUsed, int startOffset, int endOffset, Segment sharedBuffer) {

        // not cached
        return Utilities.getTabbedTextWidth(sharedBuffer, 
            pdd.styleContext.getFontMetrics(getFont(pdd)),
            widthAlreadyUsed, pdd.view, startOffset);
    }

    /**
     * Same loading and conversion as getWidth_uninitializedText, but without touching the cached
     * width.
     */
    public int getFragmentWidth_uninitializedText(ParagraphDisplayData pdd, 
        int widthAlreadyUsed, int startOffset, int endOffset, Segment sharedBuffer) {

        // not cached
        PackageUtils.getText(pdd.element.getDocument(), startOffset, endOffset, sharedBuffer);
        
        applyTextConversion(pdd, sharedBuffer);
        
        return Utilities.getTabbedTextWidth(sharedBuffer, 
            pdd.styleContext.getFontMetrics(getFont(pdd)),
            widthAlreadyUsed, pdd.view, startOffset);
    }

    /**
     * This getter and the three that follow resolve the shared DisplayProperties on first use.
     * Afterwards they read the stored record until changeTokenAttributes clears it.
     */
    public boolean isUnderline(ParagraphDisplayData pdd) {

        if (_dispProperties == null) {
            _dispProperties = resolveDisplayProperties(pdd);
        }
        
        return _dispProperties.underline;
    }

    public boolean isStrikeThrough(ParagraphDisplayData pdd) {

        if (_dispProperties == null) {
            _dispProperties = resolveDisplayProperties(pdd);
        }
        
        return _dispProperties.strikeThrough;
    }
    
    
    public Color getForeground(ParagraphDisplayData pdd) {

        if (_dispProperties == null) {
            _dispProperties = resolveDisplayProperties(pdd);
        }
        
        return _dispProperties.foreground;
    }

    public Color getBackground(ParagraphDisplayData pdd) {

        if (_dispProperties == null) {
            _dispProperties = resolveDisplayProperties(pdd);
        }
        
        return _dispProperties.background;
    }

    /**
     * Uses the already-resolved conversion when there is one. Otherwise it reads only the
     * "TextConversion" attribute, with the same token-then-paragraph fallback.
     */
    public void applyTextConversion(ParagraphDisplayData pdd, Segment segm) {
        TextConversion tc;
        
        if (_dispProperties != null) {
            tc = _dispProperties.textConversion;
        }
        else {
            // Avoid invoking the full resolveDisplayProperties
            tc = (TextConversion) getAttribute(pdd, "TextConversion");
        }
        
        // Segment arrays can point into storage the document owns, so conversion runs on a private
        // copy. For example, offset 40 and count 5 become a new 5-char array at offset 0, leaving
        // the source chars untouched.
        if (tc != null) {
            char[] newArray = new char[segm.count];
            System.arraycopy(segm.array, segm.offset, newArray, 0, newArray.length);
            segm.array = newArray;
            segm.offset = 0;
            segm.count = newArray.length;
            tc.convertText(segm.array, segm.offset, segm.count);
        }
    }
    
    /**
     * Reads foreground (default black), background (may stay null), underline and strike-through
     * (default false), and the conversion. It then fills the scratch key and looks it up: a hit
     * returns the stored instance, and a miss stores and returns a copy.
     */
    private DisplayProperties resolveDisplayProperties(ParagraphDisplayData pdd) {

        Color foreground = (Color)getAttribute(pdd, StyleConstants.Foreground);
        foreground = foreground != null ? foreground : Color.black;
        
        Color background = (Color)getAttribute(pdd, StyleConstants.Background);

        Object obj = getAttribute(pdd, StyleConstants.Underline);
        boolean underline = obj != null ? ((Boolean)obj).booleanValue() : false;

        obj = getAttribute(pdd, StyleConstants.StrikeThrough);
        boolean strikeThrough = obj != null ? ((Boolean)obj).booleanValue() : false;
        
        DisplayProperties cacheProp = (DisplayProperties) displayPropertiesCache.get(
            scratchProperties.set(foreground, background, underline, strikeThrough, 
                (TextConversion) getAttribute(pdd, "TextConversion")));

        if (cacheProp != null) {
            return cacheProp;
        }
        else {

            // A copy is stored because scratchProperties is overwritten on the next call, which
            // would change a key already inside the map.
            DisplayProperties prop = scratchProperties.copy();
            displayPropertiesCache.put(prop, prop);

            return prop;
        }
    }
}
