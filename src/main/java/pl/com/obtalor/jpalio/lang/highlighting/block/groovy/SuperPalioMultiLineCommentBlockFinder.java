package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class SuperPalioMultiLineCommentBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        int blockStart = 0;
        int blockLength = 0;
        int state = 1;

        LanguageBlockContainer blocks = new LanguageBlockContainer();

        if (!paragraphContext.getContextType() &&
            paragraphContext.getLastContextOnServer() == 48145) {

            state = 48145;

            blockStart = offset;

            if (isMultilineCommentEnd(text, offset, length)) {
                blockStart = offset;
                blockLength = 2;

                 blocks.add(new LanguageBlock(blockStart, blockLength, 48145));
   
                 paragraphContext.removeContext();

                 blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                        text, blockStart + blockLength, length - blockLength, objectType));

                 return blocks;
            }
        }

        int j = offset + length;
        for (int i = offset; i < j; i++) {
            if (state == 1 && isMultilineCommentStart(text, i, j)) {
                blockStart = i;
                blockLength = 2;
                i++;

                state = 48145;

                if (paragraphContext.getLastContextOnServer() != 48145) {
                    paragraphContext.addContext(48145);
                }
            }
            else if (state == 48145) {
                if (isMultilineCommentEnd(text, i, j)) {
                    blockLength += 2;

                    blocks.add(new LanguageBlock(blockStart, blockLength, 48145));

                    paragraphContext.removeContext();

                    // The next start comes from getLastLanguageBlockEndOffset over the blocks just
                    // built, not from i. The remaining count is measured from that point to offset
                    // + length.
                    blockStart = getLastLanguageBlockEndOffset(blocks);

                    blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
                            text, blockStart, length + offset - blockStart, objectType));

                    return blocks;
                }

                blockLength++;
            }
        }

        blocks.add(new LanguageBlock(blockStart, blockLength, 48145));
        
        return blocks;
    }

    /**
     * Both marker tests read two characters and need the count argument to be at least 2.
     */
    public static boolean isMultilineCommentStart(char []text, int offset, int length) {
        return length >= 2 && text[offset] == '/' && text[offset + 1] == '*';
    }

    public static boolean isMultilineCommentEnd(char []text, int offset, int length) {
        return length >= 2 && text[offset] == '*' && text[offset + 1] == '/';
    }
}
