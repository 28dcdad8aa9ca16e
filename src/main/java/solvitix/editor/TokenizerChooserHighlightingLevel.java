/*
 * Maps a highlighting level to a concrete tokenizer for one language, after the caller has already
 * made the Palio or no-Palio choice from the object type. Most methods return the empty tokenizer
 * for Level.NONE and the language's shared TokenizerFactory instance for any other level, null
 * included, because the test is an identity check against NONE. HTML with Palio is the only case
 * that tells the levels apart: its SEMANTIC and INSPECTIONS levels pass the shared HTML Palio
 * tokenizer through SemanticAnalyzer.
 */
package solvitix.editor;

import solvitix.editor.DocumentSharingContext.Level;
import solvitix.editor.features.semantic.SemanticAnalyzer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.Tokenizer;

public final class TokenizerChooserHighlightingLevel {

    private TokenizerChooserHighlightingLevel() {
    }

    /**
     * For Groovy, SEMANTIC and INSPECTIONS give the same tokenizer as SYNTAX. Only NONE turns
     * highlighting off.
     */
    public static Tokenizer<ParagraphContext> getGroovyTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getGroovyTokenizer();
        return result;
    }
    
    /**
     * SQL has a single variant, so the level only toggles between the SQL tokenizer and the empty
     * one.
     */
    public static Tokenizer<ParagraphContext> getSqlTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getSqlTokenizer();
        return result;
    }
    
    public static Tokenizer<ParagraphContext> getPropertiesTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getPropertiesTokenizer();
        return result;
    }

    /**
     * Only the three named levels produce a tokenizer here. NONE, null or any other level falls
     * through to the empty tokenizer, the opposite default from the sibling methods, where any
     * level except NONE gets the full tokenizer.
     */
    public static Tokenizer<ParagraphContext> getHtmlWithPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.SYNTAX) {
            result = TokenizerFactory.getHtmlPalioTokenizer();
        } else if(highlightingLevel == Level.SEMANTIC) {
            // Hands the shared HTML Palio tokenizer to SemanticAnalyzer and uses the tokenizer it
            // returns. The INSPECTIONS branch below uses the with-inspection counterpart on the
            // same shared instance.
            result = SemanticAnalyzer.getTokenizerWithoutInspection(TokenizerFactory.getHtmlPalioTokenizer());
        } else if(highlightingLevel == Level.INSPECTIONS) {
            result = SemanticAnalyzer.getTokenizerWithInspection(TokenizerFactory.getHtmlPalioTokenizer());
        } else 
            result = TokenizerFactory.getEmptyTokenizer();
        return result;
    }

    /**
     * No-Palio HTML gets no SemanticAnalyzer step, so SEMANTIC and INSPECTIONS give the same
     * tokenizer as SYNTAX.
     */
    public static Tokenizer<ParagraphContext> getHtmlWithoutPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getHtmlNoPalioTokenizer();
        return result;
    }

    /**
     * XML with Palio is not passed through SemanticAnalyzer, so every level other than NONE gives
     * the shared XML Palio tokenizer.
     */
    public static Tokenizer<ParagraphContext> getXmlWithPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else
            result = TokenizerFactory.getXmlPalioTokenizer();
        return result;
    }

    public static Tokenizer<ParagraphContext> getXmlWithoutPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getXmlNoPalioTokenizer();
        return result;
    }


    /**
     * Like the XML case, every level other than NONE, including SEMANTIC and INSPECTIONS, yields
     * the plain shared CSS Palio tokenizer.
     */
    public static Tokenizer<ParagraphContext> getCssWithPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else
            result = TokenizerFactory.getCssPalioTokenizer();
        return result;
    }

    public static Tokenizer<ParagraphContext> getCssWithoutPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getCssNoPalioTokenizer();
        return result;
    }

    
    /**
     * JavaScript with Palio follows the same NONE-or-full rule and has no SemanticAnalyzer step,
     * unlike HTML.
     */
    public static Tokenizer<ParagraphContext> getJavaScriptWithPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else
            result = TokenizerFactory.getJavaScriptPalioTokenizer();
        return result;
    }

    public static Tokenizer<ParagraphContext> getJavaScriptWithoutPalioTokenizerByHighlightingLevel(final Level highlightingLevel) {
        final Tokenizer<ParagraphContext> result;
        if(highlightingLevel == Level.NONE) {
            result = TokenizerFactory.getEmptyTokenizer();
        } else 
            result = TokenizerFactory.getJavaScriptNoPalioTokenizer();
        return result;
    } 
}
