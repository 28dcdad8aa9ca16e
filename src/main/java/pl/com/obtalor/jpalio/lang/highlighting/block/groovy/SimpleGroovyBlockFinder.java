/*
 * Scans plain Groovy code as one 22067 run that starts at the first character of the range and
 * ends at the first comment or string opener. That opener is delegated to its own finder. The
 * tests run in this order: Palio multi-line comment, Palio "$//" comment, Groovy multi-line
 * comment, Groovy single-line comment, triple string, double-quoted string, single-quoted string.
 * The 22067 context is pushed only when the run starts, and only if it is not already on top. With
 * no opener in the range, one 22067 block covers the whole range.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class SimpleGroovyBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        int blockStart = offset;
        int blockLength = 0;
        // state 1 means no run has started yet; 22067 means the scan is inside the run.
        int state = 1;

        LanguageBlockContainer blocks = new LanguageBlockContainer();

        // When the context type flag is false and 22067 is already on top, state starts at 22067,
        // so the loop skips its start-up step and pushes nothing.
        if (!paragraphContext.getContextType() &&
            paragraphContext.getLastContextOnServer() == 22067) {
            
            state = 22067;
        }

        int j = offset + length;
        for (int i = offset; i < j; i++) {
            // Runs on the first character only: the run starts there, and 22067 is pushed unless
            // it is already on top.
            if (state == 1) {
                blockStart = i;
                state = 22067;

                if (paragraphContext.getLastContextOnServer() != 22067) {
                    paragraphContext.addContext(22067);
                }
            }

            if (state != 22067) {
                break;
            }

            // Each opener closes the run at blockStart with the characters counted so far, then
            // returns the delegate's blocks after it.
            if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }

            // The Palio single-line test is given the remaining count j - i. It therefore needs
            // three characters left from i, all forming "$//".
            if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, j - i)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

               return blocks;
            }

            if (GroovyMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

                return blocks;
            }
            
            if (GroovySingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, j)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

               return blocks;
            }

            // The triple-string test comes before the '"' test, so any opener it accepts that
            // begins with a double quote is not taken by the plain-string branch.
            if (TripleStringBlockFinder.isTripleStringStart(text, i, j)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new TripleStringBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

               return blocks;
            }

            if (text[i] == '"') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

               return blocks;
            }

            if (text[i] == '\'') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));

                blocks.addAll(
                        new SingleStringBlockFinder().findBlocks(paragraphContext,
                                text, i, offset + length - i, objectType));

               return blocks;
            }

            // Any other character extends the run by one.
            blockLength++;
        }

        // Reached when no opener is in range. One 22067 block runs from blockStart; for an empty
        // range, blockStart stays at offset and the length is 0.
        blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
        
        return blocks;
    }
}
