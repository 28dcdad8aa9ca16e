/*
 * Highlights a line as Groovy. It scans the line with a fresh Groovy block finder family, starting
 * from the incoming context, turns comment blocks into comment tokens, tokenizes each block, pads
 * any untokenized tail, and stores the context reached at the line end in the returned token set.
 * The order matters, because each step reads the fields the previous one filled.
 */
package pl.com.obtalor.jpalio.lang.highlighting.tokenizer;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.family.groovy.GroovyBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;

public class GroovyLexicalTokenizer extends DefaultTokenizer {

    @Override
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset, SyntaxDocument document) {
        initializeParagraphContext(lineContext);
        
        //groovy finder family
        BlockFinderFamily groovyFinderFamily = new GroovyBlockFinderFamily();
        // The scan uses lineParagraphContext, which initializeParagraphContext has just built, not
        // the raw lineContext, which may be null.
        LanguageBlockContainer languageBlocks = getBlocksInLine(groovyFinderFamily, lineParagraphContext, text, offset, length, document);
        BlockTokenizer.changeCommentBlocksIntoCommentTokens(languageBlocks);
        tokenizeBlocks(text, languageBlocks);
        
        addDefaultTokenIfTokenizationFailed(length);
        
        updateParagraphFullContext();

        return paragraphFullContext;
    }

    @Override
    public String toString() {
        return "GroovyLexicalTokenizer";
    }
}
