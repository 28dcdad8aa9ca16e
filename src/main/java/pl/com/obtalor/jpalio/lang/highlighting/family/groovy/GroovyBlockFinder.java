/*
 * Scans plain Groovy code under server context 38115, which it pushes on every call. It stops at
 * the first position where the family finds a finder accepting the text, such as a comment, string
 * or bracket, and hands the rest of the text to that finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyBlockFinder extends BlockFinder {

    public GroovyBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        paragraphContext.addServerContext(38115);
        int blockLength = 0;
        // There is no end test of its own, so unless the family claims a position the block runs
        // to length.
        for (int i = offset; i < length; i++) {
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(
                    paragraphContext,
                    text,
                    i,
                    length);

            if (blockFinder != null) {
                // The end excludes position i; the returned finder continues from there.
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }

            blockLength += 1;
        }
        return new BlockFinderResult(offset + blockLength, null);
    }


    @Override
    public int getLanguageType() {
        return 38115;
    }
}
