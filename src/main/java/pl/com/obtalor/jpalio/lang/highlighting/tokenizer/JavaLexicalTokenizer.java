/*
 * Tokenizes one line as Java text. A standard block-finder family, with a Java family as its upper
 * family, finds the blocks. Comment blocks become comment tokens, and the blocks are then
 * tokenized into the inherited paragraphFullContext, which is returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.java.JavaBlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.family.standard.StandardBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class JavaLexicalTokenizer extends DefaultTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext paragraphLineContext, char[] text, int offset, int length,
            int lineOffset, SyntaxDocument document) {
        // Called before the inherited lineParagraphContext is used below.
        initializeParagraphContext(paragraphLineContext);

        // Both families are fresh instances on every call, unlike the HTML and JavaScript
        // tokenizers, which build theirs once in the constructor.
        BlockFinderFamily javaFamily = new JavaBlockFinderFamily();

        BlockFinderFamily standardFamily = new StandardBlockFinderFamily();
        standardFamily.setUpperFamily(javaFamily);

        LanguageBlockContainer blocks = getBlocksInLine(standardFamily, lineParagraphContext, text, offset, length, document);

        BlockTokenizer.changeCommentBlocksIntoCommentTokens(blocks);

        tokenizeBlocks(text, blocks);
        addDefaultTokenIfTokenizationFailed(length);
        updateParagraphFullContext();
        return paragraphFullContext;
    }

    @Override
    public String toString() {
        return "JavaLexicalTokenizer";
    }
}
