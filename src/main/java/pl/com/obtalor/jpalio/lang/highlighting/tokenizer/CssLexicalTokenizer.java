/*
 * Tokenizes one line of CSS. It finds language blocks with a CSS block finder family, optionally
 * placed under a palio one, normalizes their types with BlockTokenizer's static passes, and
 * tokenizes the blocks into the inherited paragraphFullContext, which it returns. The
 * recognizePalio flag chosen at construction decides both whether palio blocks are found and
 * whether the palio passes run.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.css.CssBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

/**
 * Tokenizer for styles in css.
 */
public class CssLexicalTokenizer extends DefaultTokenizer {

    private BlockFinderFamily cssFinderFamily;
    protected boolean recognizePalio;

    public CssLexicalTokenizer(boolean recognizePalio) {
        this.recognizePalio = recognizePalio;
        cssFinderFamily = new CssBlockFinderFamily();
        // With palio recognition on, the palio family becomes the upper family of the CSS family;
        // otherwise the CSS family stands alone.
        if (recognizePalio) {
            BlockFinderFamily palioFinderFamily = new PalioBlockFinderFamily();
            cssFinderFamily.setUpperFamily(palioFinderFamily);
        }
    }

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument sdoc) {
        initializeParagraphContext(lineContext);

        LanguageBlockContainer languageBlocks = getBlocksInLine(cssFinderFamily, lineParagraphContext, text, offset, length, sdoc);
        BlockTokenizer.changeCommentBlocksIntoCommentTokens(languageBlocks);
        // Nested palio blocks are retyped before the join, since the join only merges blocks
        // already of type 12037.
        if (recognizePalio) {
            BlockTokenizer.changeNestedPalioToPalio(languageBlocks);
            BlockTokenizer.joinPalioAndParenBlocks(languageBlocks);
        }
        tokenizeBlocks(text, languageBlocks);
        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;

    }

    @Override
    public String toString() {
        return "CssLexicalTokenizer";
    }
}
