/*
 * Runs the Groovy lexical tokenizer and then passes each pair of neighbouring tokens, by index and
 * both types, to HighlightCorrector.correctGroovyHighlighting, which may adjust the token set in
 * place. The pairs run from the first token up to the second-to-last, so a line with zero or one
 * token is returned unchanged.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class GroovyLexicalFixedTokenizer extends GroovyLexicalTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset, document);
        int tokenCount = paragraphFullContext.getTokenCount();

        for (int i = 0; i < tokenCount - 1; i++) {
            int tokenType = paragraphFullContext.getTokenType(i);
            int nextTokenType = paragraphFullContext.getTokenType(i + 1);
            HighlightCorrector.correctGroovyHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
        }

        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "GroovyLexicalFixedTokenizer";
    }

}
