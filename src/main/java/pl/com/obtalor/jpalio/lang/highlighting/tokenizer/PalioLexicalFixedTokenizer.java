/*
 * Runs the superclass's Palio tokenization and returns its token set. The loop over adjacent pairs
 * only reads token types and calls no HighlightCorrector rule, so no type is changed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class PalioLexicalFixedTokenizer extends PalioLexicalTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        // The result and its token count come straight from PalioLexicalTokenizer.
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(paragraphLineContext, text, offset, length,
                lineOffset, document);
        int size = paragraphFullContext.getTokenCount();
        for (int i = 0; i < size-1; ++i) {
            paragraphFullContext.getTokenType(i);
            paragraphFullContext.getTokenType(i+1);
        }
        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "PalioLexicalFixedTokenizer";
    }
}
