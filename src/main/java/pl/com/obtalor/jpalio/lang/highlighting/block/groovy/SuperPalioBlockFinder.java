/*
 * Scans a "${ … }" Palio expression embedded in Groovy as a 28085 block and can continue one left
 * open by an earlier call. The opening "${" pushes 28085 unless it is already on top. The matching
 * '}' is included in the block, pops the context and passes the rest to GroovyLanguageBlockFinder.
 * Inside the expression, comment markers and double-quoted strings go to their finders. A nested
 * "${" force-pushes another 28085 and recurses.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class SuperPalioBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        int blockStart = offset;
        int blockLength = 0;
        int state = 1;

        LanguageBlockContainer blocks = new LanguageBlockContainer();

        // When resuming inside an expression (context type flag false and 28085 on top), scanning
        // continues in state 28085 from offset.
        if (!paragraphContext.getContextType() && 
            paragraphContext.getLastContextOnServer() == 28085) {

            state = 28085;

            blockStart = offset;
            
            // A '}' right at offset closes the resumed expression at once as a one-character
            // block. Any other first character is handled by the loop.
            if (text[offset] == '}') {
                blockStart = offset;

                blockLength = 1;

                blocks.add(new LanguageBlock(blockStart, blockLength, 28085));

                paragraphContext.removeContext();

                paragraphContext.setPreviewEscapeChar();

                blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                        text, blockStart + blockLength, length - blockLength, objectType));

                return blocks;
            }
        }

        int j = offset + length;
        for (int i = offset; i < j; i++) {
            // In state 1, text before "${" is skipped without being counted. The block starts at
            // the '$' with length 2, and i jumps past the '{'.
            if (state == 1 && text[i] == '$' && i + 1 < j && text[i + 1] == '{') {
                blockStart = i;
                blockLength = 2;
                i++;

                state = 28085;

                paragraphContext.setLastContextType(false);

                if (paragraphContext.getLastContextOnServer() != 28085) {
                    paragraphContext.addContext(28085);
                }
            }
            else if (state == 28085) {
                if (SuperPalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j)) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 28085));

                    blocks.addAll(
                        new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                // A single-line comment block is added only if the segment so far is non-empty, so
                // no zero-length 28085 block appears before it.
                if (SuperPalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, j)) {
                    if (blockLength != 0) {
                        blocks.add(new LanguageBlock(blockStart, blockLength, 28085));
                    }

                    blocks.addAll(
                            new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext,
                            text, i, offset + length - i, objectType));

                    return blocks;
                }

                // On a nested "${", the segment so far is emitted and i moves to the '{'.
                // forceAddSuperPalioContext then pushes 28085 even though it is already on top,
                // whereas the push on entry skips a duplicate.
                if (text[i] == '$' && i + 1 < j && text[i + 1] == '{') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 28085));

                    i = i + 1;

                    paragraphContext.forceAddSuperPalioContext(28085);

                    blocks.addAll(
                        new SuperPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }
                
                // The closing brace is counted before the block is emitted. For example, "${x}" at
                // offset 0 gives the block (0, 4), and Groovy scanning resumes at index 4.
                if (text[i] == '}') {
                    blockLength++;

                    blocks.add(new LanguageBlock(blockStart, blockLength, 28085));

                    paragraphContext.removeContext();

                    // setPreviewEscapeChar is called on both closing paths, as ParenBlockFinder
                    // does on ')'.
                    paragraphContext.setPreviewEscapeChar();

                    i = i + 1;

                    blocks.addAll(
                        new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                if (text[i] == '"') {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 28085));

                    blocks.addAll(
                        new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, offset + length - i, objectType));

                    return blocks;
                }

                blockLength++;
            }
        }
       
        // The range ended with the expression still open, so 28085 stays pushed for the next call.
        blocks.add(new LanguageBlock(blockStart, blockLength, 28085));
        
        return blocks;
    }
}
