/*
 * Picks the syntax-highlighting tokenizer for a piece of content from the numeric object type ID
 * of its document and the requested highlighting level. Each language method first sorts the ID
 * into a range from ObjectTypes, or the -1 sentinel, to choose between a Palio and a no-Palio
 * variant. It then hands the level to TokenizerChooserHighlightingLevel, which takes the concrete
 * tokenizer from TokenizerFactory. IDs outside every checked case get the shared empty tokenizer.
 * The class keeps no state, so its methods can be called in any order.
 */
package solvitix.editor;

import solvitix.types.palio.ObjectTypes;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.Tokenizer;

public final class TokenizerChooserByObjectType {

    /**
     * Sentinel ID for content with no object type. The HTML, XML, JavaScript and CSS choosers
     * treat it like a JPALIO type and pick the Palio variant, and the properties and SQL choosers
     * give it their only tokenizer.
     */
    public static final long NON_EXISTING_OBJECT_TYPE_ID = -1;

    /**
     * Private constructor, since the class only offers static methods.
     */
    private TokenizerChooserByObjectType() {
    }

    /**
     * Tests the JPALIO range, then the STATIC range, then the sentinel, so if the ranges
     * overlapped the earlier branch would win. For example, an ID inside JPALIO_MIN..JPALIO_MAX at
     * level SYNTAX gets the HTML Palio tokenizer, and an ID inside the STATIC range gets the
     * no-Palio HTML one. An ID in neither range that is not -1 gets the empty tokenizer at every
     * level.
     */
    public static Tokenizer<ParagraphContext> chooseHtmlTokenizer(final long typeID,
                                                                  final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if (typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX) {
            tokenizer = TokenizerChooserHighlightingLevel.getHtmlWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        } else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX) {
            tokenizer = TokenizerChooserHighlightingLevel.getHtmlWithoutPalioTokenizerByHighlightingLevel(highlightingLevel);
        } else if(typeID == NON_EXISTING_OBJECT_TYPE_ID){
            tokenizer = TokenizerChooserHighlightingLevel.getHtmlWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        } else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }

    /**
     * Same three-way test as the HTML chooser, yielding the XML tokenizer with or without Palio.
     * Here the level only decides between that tokenizer and the empty one.
     */
    public static Tokenizer<ParagraphContext> chooseXmlTokenizer(final long typeID,
                                                                 final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getXmlWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getXmlWithoutPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID == NON_EXISTING_OBJECT_TYPE_ID)
            tokenizer = TokenizerChooserHighlightingLevel.getXmlWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }
    
    /**
     * Same range test as for HTML, selecting the Palio or no-Palio JavaScript tokenizer.
     */
    public static Tokenizer<ParagraphContext> chooseJavaScriptTokenizer(final long typeID, 
    		                                                            final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getJavaScriptWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getJavaScriptWithoutPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID == NON_EXISTING_OBJECT_TYPE_ID)
            tokenizer = TokenizerChooserHighlightingLevel.getJavaScriptWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }

    /**
     * Returns the same shared empty tokenizer used by the fallback branches of the other choosers,
     * without checking any type or level.
     */
    public static Tokenizer<ParagraphContext> chooseNoValueTokenizer() {
        return TokenizerFactory.getEmptyTokenizer();
    }

    /**
     * Unlike the other choosers, this accepts only the GROOVY range. The -1 sentinel and JPALIO or
     * STATIC IDs all fall through to the empty tokenizer.
     */
    public static Tokenizer<ParagraphContext> chooseGroovyTokenizer(final long typeID,
                                                                    final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.GROOVY_MIN && typeID <= ObjectTypes.GROOVY_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getGroovyTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }

    /**
     * Same three-way range test, yielding the CSS tokenizer with or without Palio.
     */
    public static Tokenizer<ParagraphContext> chooseCssTokenizer(final long typeID,
                                                                 final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getCssWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getCssWithoutPalioTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID == NON_EXISTING_OBJECT_TYPE_ID)
            tokenizer = TokenizerChooserHighlightingLevel.getCssWithPalioTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }

    /**
     * All three accepted cases lead to the same properties tokenizer. The branches therefore only
     * separate known types and the sentinel from other IDs, which get the empty tokenizer.
     */
    public static Tokenizer<ParagraphContext> choosePropertiesTokenizer(final long typeID,
                                                                        final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX) 
            tokenizer = TokenizerChooserHighlightingLevel.getPropertiesTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getPropertiesTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID == NON_EXISTING_OBJECT_TYPE_ID)
            tokenizer = TokenizerChooserHighlightingLevel.getPropertiesTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }

    /**
     * As with properties, JPALIO, STATIC and -1 IDs all get the SQL tokenizer, which has no Palio
     * variant. The level alone can still turn it into the empty tokenizer.
     */
    public static Tokenizer<ParagraphContext> chooseSqlTokenizer(final long typeID,
                                                                 final DocumentSharingContext.Level highlightingLevel) {
        final Tokenizer<ParagraphContext> tokenizer;
        if(typeID >= ObjectTypes.JPALIO_MIN && typeID <= ObjectTypes.JPALIO_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getSqlTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID >= ObjectTypes.STATIC_MIN && typeID <= ObjectTypes.STATIC_MAX)
            tokenizer = TokenizerChooserHighlightingLevel.getSqlTokenizerByHighlightingLevel(highlightingLevel);
        else if(typeID == NON_EXISTING_OBJECT_TYPE_ID)
            tokenizer = TokenizerChooserHighlightingLevel.getSqlTokenizerByHighlightingLevel(highlightingLevel);
        else
            tokenizer = TokenizerFactory.getEmptyTokenizer();
        return tokenizer;
    }
}
