/*
 * Tokenizes one line as Palio text. A new standard family, with a Palio family as its upper
 * family, finds the line's blocks. The blocks go through the comment, nested-Palio and Palio-paren
 * join steps, then are tokenized into the inherited paragraphFullContext, which is returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.standard.StandardBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class PalioLexicalTokenizer extends DefaultTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        initializeParagraphContext(paragraphLineContext);
        
        // Both families are built on each call rather than once in a constructor as in the HTML
        // and JavaScript tokenizers.
        BlockFinderFamily palioFamily = new PalioBlockFinderFamily();

        BlockFinderFamily standardFamily = new StandardBlockFinderFamily();
        standardFamily.setUpperFamily(palioFamily);

        LanguageBlockContainer blocks = getBlocksInLine(standardFamily, lineParagraphContext, text, offset, length, document);

        BlockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);
        // Nested Palio blocks are changed before Palio and paren blocks are joined, the same order
        // used by the HTML and JavaScript tokenizers.
        BlockTokenizer.changeNestedPalioToPalio(blocks);
        BlockTokenizer.joinPalioAndParenBlocks(blocks);
        
        tokenizeBlocks(text, blocks);

        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString() {
        return "PalioLexicalTokenizer";
    }
}
