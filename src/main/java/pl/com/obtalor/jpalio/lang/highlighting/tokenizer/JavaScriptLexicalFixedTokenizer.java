/*
 * Adds a correction pass to the JavaScript tokenizer. For each adjacent pair in the line's token
 * set it applies the JavaScript corrector. The Palio corrector is applied as well when the
 * inherited recognizePalio flag is set.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class JavaScriptLexicalFixedTokenizer extends JavaScriptLexicalTokenizer {

    public JavaScriptLexicalFixedTokenizer(boolean recognizePalio) {
        super(recognizePalio);
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(paragraphLineContext, text, offset, length,
                lineOffset, document);
        int size = paragraphFullContext.getTokenCount();
        // The loop stops at size-2 so index i+1 exists. Both correctors in one step get the types
        // read at its start, so a JavaScript rewrite of index i is not seen by the Palio call in
        // that step. The Palio corrector still reads index i-1 afresh.
        for (int i = 0; i < size-1; ++i) {
            int tokenType = paragraphFullContext.getTokenType(i);
            int nextTokenType = paragraphFullContext.getTokenType(i+1);
            HighlightCorrector.correctJavaScriptHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            if (recognizePalio) {
                HighlightCorrector.correctPalioHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            }
        }
        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "JavaScriptLexicalFixedTokenizer";
    }
}
