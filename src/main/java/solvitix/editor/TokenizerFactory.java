/*
 * Creates each tokenizer the editor uses on first request and keeps it in a static field, so every
 * later call gets the same instance. The empty, Groovy and SQL getters are synchronized on the
 * class, while the others check and assign their field without locking. HTML and XML share one
 * tokenizer class, told apart only by four boolean constructor flags. The CSS and JavaScript
 * tokenizers each take a single flag, which is true in their Palio variants.
 */
package solvitix.editor;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.CssLexicalFixedTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.GroovyLexicalFixedTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.HtmlLexicalFixedTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.JavaScriptLexicalFixedTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.PropertiesLexicalFixedTokenizer;
import pl.com.obtalor.jpalio.lang.highlighting.tokenizer.SqlLexicalFixedTokenizer;

import torn.editor.syntax.Tokenizer;

public final class TokenizerFactory {

    /**
     * Each field stays null until its getter first runs. After that it is never reassigned, so all
     * callers share the one instance.
     */
    private static Tokenizer<ParagraphContext> emptyTokenizer;
    private static Tokenizer<ParagraphContext> xmlNoPalioTokenizer;
    private static Tokenizer<ParagraphContext> cssNoPalioTokenizer;
    private static Tokenizer<ParagraphContext> javaScriptNoPalioTokenizer;
    private static Tokenizer<ParagraphContext> htmlNoPalioTokenizer;

    private static Tokenizer<ParagraphContext> xmlPalioTokenizer;
    private static Tokenizer<ParagraphContext> cssPalioTokenizer;
    private static Tokenizer<ParagraphContext> javaScriptPalioTokenizer;
    private static Tokenizer<ParagraphContext> htmlPalioTokenizer;

    private static Tokenizer<ParagraphContext> propertiesTokenizer;
    private static Tokenizer<ParagraphContext> groovyTokenizer;
    private static Tokenizer<ParagraphContext> sqlTokenizer;

    private TokenizerFactory() {
    }

    /**
     * Synchronized so that concurrent first calls build a single EmptyTokenizer. The choosers
     * return this instance as their fallback for unknown types and for level NONE.
     */
    public static synchronized Tokenizer<ParagraphContext> getEmptyTokenizer() {
        if (emptyTokenizer == null) {
            emptyTokenizer = new EmptyTokenizer();
        }
        return emptyTokenizer;
    }

    public static Tokenizer<ParagraphContext> getXmlNoPalioTokenizer() {
        if (xmlNoPalioTokenizer == null) {
            // XML is the HTML tokenizer with all four flags false. The Palio XML variant differs
            // only in the first flag.
            xmlNoPalioTokenizer = new HtmlLexicalFixedTokenizer(false, false, false, false);
        }
        return xmlNoPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getCssNoPalioTokenizer() {
        if (cssNoPalioTokenizer == null) {
            // False selects the no-Palio CSS variant, and getCssPalioTokenizer passes true to the
            // same constructor.
            cssNoPalioTokenizer = new CssLexicalFixedTokenizer(false);
        }
        return cssNoPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getJavaScriptNoPalioTokenizer() {
        if (javaScriptNoPalioTokenizer == null) {
            // False here and true in getJavaScriptPalioTokenizer, matching the CSS pair.
            javaScriptNoPalioTokenizer = new JavaScriptLexicalFixedTokenizer(false);
        }
        return javaScriptNoPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getHtmlNoPalioTokenizer() {
        if (htmlNoPalioTokenizer == null) {
            // No-Palio HTML sets the second and third flags, which both XML variants leave false.
            // The first flag stays false, as in every no-Palio variant.
            htmlNoPalioTokenizer = new HtmlLexicalFixedTokenizer(false, true, true, false);
        }
        return htmlNoPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getXmlPalioTokenizer() {
        if (xmlPalioTokenizer == null) {
            xmlPalioTokenizer = new HtmlLexicalFixedTokenizer(true, false, false, false);
        }
        return xmlPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getCssPalioTokenizer() {
        if (cssPalioTokenizer == null) {
            cssPalioTokenizer = new CssLexicalFixedTokenizer(true);
        }
        return cssPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getJavaScriptPalioTokenizer() {
        if (javaScriptPalioTokenizer == null) {
            javaScriptPalioTokenizer = new JavaScriptLexicalFixedTokenizer(true);
        }
        return javaScriptPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getHtmlPalioTokenizer() {
        if (htmlPalioTokenizer == null) {
            // All four flags are set, the only configuration with the fourth flag true. This
            // instance is the one SemanticAnalyzer receives for the SEMANTIC and INSPECTIONS
            // levels.
            htmlPalioTokenizer = new HtmlLexicalFixedTokenizer(true, true, true, true);
        }
        return htmlPalioTokenizer;
    }

    public static Tokenizer<ParagraphContext> getPropertiesTokenizer() {
        if(propertiesTokenizer == null) {
            propertiesTokenizer = new PropertiesLexicalFixedTokenizer();
        }
        return propertiesTokenizer;
    }

    /**
     * Synchronized like getEmptyTokenizer, so concurrent first calls create only one Groovy
     * tokenizer.
     */
    public static synchronized Tokenizer<ParagraphContext> getGroovyTokenizer() {
        if(groovyTokenizer == null) {
            groovyTokenizer = new GroovyLexicalFixedTokenizer();
        }
        return groovyTokenizer;
    }

    /**
     * Synchronized as well, giving one SQL tokenizer shared by every SQL chooser result.
     */
    public static synchronized Tokenizer<ParagraphContext> getSqlTokenizer() {
        if(sqlTokenizer == null) {
            sqlTokenizer = new SqlLexicalFixedTokenizer();
        }
        return sqlTokenizer;
    }
}
