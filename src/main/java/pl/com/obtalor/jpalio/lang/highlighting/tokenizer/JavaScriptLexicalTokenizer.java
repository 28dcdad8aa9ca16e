/*
 * Tokenizes one line of JavaScript, optionally with Palio inside it. The JavaScript family is
 * built once in the constructor and gets a Palio upper family only when recognizePalio is true.
 * tokenizeLine finds the blocks and applies the comment step, then the Palio steps when enabled,
 * then the JavaScript join and regex steps. Finally it tokenizes the blocks and returns the
 * inherited paragraphFullContext.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.javascript.JavaScriptBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class JavaScriptLexicalTokenizer extends DefaultTokenizer {

    private BlockFinderFamily javaScriptFinderFamily;
    /**
     * Protected so the fixed subclass can decide whether to apply the Palio corrector; it is set
     * only in the constructor.
     */
    protected boolean recognizePalio;

    public JavaScriptLexicalTokenizer(boolean recognizePalio) {
        this.recognizePalio = recognizePalio;

        javaScriptFinderFamily = new JavaScriptBlockFinderFamily();

        // Without Palio, the JavaScript family gets no upper family.
        if (recognizePalio) {
            BlockFinderFamily palioFamily = new PalioBlockFinderFamily();
            javaScriptFinderFamily.setUpperFamily(palioFamily);
        }
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        initializeParagraphContext(paragraphLineContext);

        LanguageBlockContainer blocks = getBlocksInLine(javaScriptFinderFamily, lineParagraphContext, text, offset, length, document);

        BlockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);

        // The Palio steps run before the JavaScript ones, the same order as in the HTML tokenizer.
        if (recognizePalio) {
            BlockTokenizer.changeNestedPalioToPalio(blocks);
            BlockTokenizer.joinPalioAndParenBlocks(blocks);
        }

        BlockTokenizer.joinJavaScriptBlocks(blocks);
        // Takes the line text as well as the blocks.
        BlockTokenizer.defaultHighlightForFalseJavaScriptRegexBlocks(blocks, text);
        
        tokenizeBlocks(text, blocks);

        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString() {
        return "JavaScriptLexicalTokenizer";
    }
}
