/*
 * Runs the superclass's Java tokenization, then walks the resulting token set pair by pair. At
 * each pair, HighlightCorrector.correctJavaHighlighting may rewrite the first token's type from
 * its neighbours.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class JavaLexicalFixedTokenizer extends JavaLexicalTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(paragraphLineContext, text, offset, length,
                lineOffset, document);
        int size = paragraphFullContext.getTokenCount();
        // The loop ends at size-2 because each step also reads index i+1, so a one-token line is
        // returned as tokenized. The corrector reads index i-1 afresh, so a rewrite made at step i
        // is seen as the previous token at step i+1.
        for (int i = 0; i < size-1; ++i) {
            int tokenType = paragraphFullContext.getTokenType(i);
            int nextTokenType = paragraphFullContext.getTokenType(i+1);
            HighlightCorrector.correctJavaHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
        }
        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "JavaLexicalFixedTokenizer";
    }
}
