/*
 * Adds a pass over adjacent token pairs to the HTML tokenizer. After the superclass has built the
 * line's token set, each pair goes to the HighlightCorrector rules. The HTML rule always runs; the
 * Palio, JavaScript, Java and CSS rules run only when the inherited recognize flag for that
 * language is set.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class HtmlLexicalFixedTokenizer extends HtmlLexicalTokenizer {

    public HtmlLexicalFixedTokenizer(boolean recognizePalio, boolean recognizeJavaScript, boolean recognizeCss,
            boolean recognizeJava) {
        super(recognizePalio, recognizeJavaScript, recognizeCss, recognizeJava);
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        TokenSet<ParagraphContext> paragraphFullContext = super.tokenizeLine(paragraphLineContext, text, offset, length,
                lineOffset, document);
        int size = paragraphFullContext.getTokenCount();
        // The loop stops at size-2 so every corrector may write index+1, and it does not run at
        // all with zero or one token. Both types are read at the start of each step, so writes
        // made for the previous index show up here. All correctors in one step still get the same
        // two values, even after an earlier corrector has changed them.
        for (int i = 0; i < size - 1; ++i) {
            int tokenType = paragraphFullContext.getTokenType(i);
            int nextTokenType = paragraphFullContext.getTokenType(i + 1);
            HighlightCorrector.correctHtmlHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            if (recognizePalio) {
                HighlightCorrector.correctPalioHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            }
            if (recognizeJavaScript) {
                HighlightCorrector.correctJavaScriptHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            }
            if (recognizeJava) {
                HighlightCorrector.correctJavaHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            }
            if (recognizeCss) {
                HighlightCorrector.correctCssHighlighting(paragraphFullContext, i, tokenType, nextTokenType);
            }
        }
        return paragraphFullContext;
    }

    @Override
    public final String toString() {
        return "HtmlLexicalFixedTokenizer";
    }
}
