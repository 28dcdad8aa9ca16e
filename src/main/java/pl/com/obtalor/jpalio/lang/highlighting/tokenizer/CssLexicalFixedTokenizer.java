/*
 * Runs the parent tokenizer for a line, then passes each adjacent pair of the resulting tokens to
 * HighlightCorrector, adding the palio correction only when the inherited recognizePalio flag is
 * set.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class CssLexicalFixedTokenizer extends CssLexicalTokenizer {

    public CssLexicalFixedTokenizer(boolean recognizePalio) {
        super(recognizePalio);
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> test = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);

        int tokenCount = test.getTokenCount();
        // Both types are read before either correction, so the palio correction sees the pair as
        // it was before the CSS one. A line with fewer than two tokens gets no corrections.
        for (int i = 0; i < tokenCount - 1; i++) {
            int tokenType = test.getTokenType(i);
            int nextTokenType = test.getTokenType(i + 1);

            HighlightCorrector.correctCssHighlighting(test, i, tokenType, nextTokenType);
            if (recognizePalio) {
                HighlightCorrector.correctPalioHighlighting(test, i, tokenType, nextTokenType);
            }
        }
        return test;
    }

    @Override
    public final String toString() {
        return "CssLexicalFixedTokenizer";
    }
}
