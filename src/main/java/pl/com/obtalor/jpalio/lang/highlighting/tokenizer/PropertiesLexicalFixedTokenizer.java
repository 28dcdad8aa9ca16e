/*
 * Runs the superclass's properties tokenization and passes every adjacent pair of token types to
 * HighlightCorrector.correctPropertiesHighlighting. That corrector leaves the set unchanged, and
 * the superclass's token set is returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class PropertiesLexicalFixedTokenizer extends PropertiesLexicalTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(paragraphLineContext, text, offset, length,
                lineOffset, document);
        int size = paragraphFullContext.getTokenCount();
        // Uses the same bounds as the other fixed tokenizers: indexes 0 to size-2, and none when
        // the line has fewer than two tokens.
        for (int i = 0; i < size - 1; ++i) {
            int tokenType = paragraphFullContext.getTokenType(i);
            int nextTokenType = paragraphFullContext.getTokenType(i + 1);
            HighlightCorrector.correctPropertiesHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
        }
        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "PropertiesLexicalFixedTokenizer";
    }
}
