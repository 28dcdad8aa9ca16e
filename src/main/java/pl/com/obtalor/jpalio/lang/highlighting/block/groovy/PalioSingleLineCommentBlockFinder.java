/*
 * Emits a Palio single-line comment, detected by a leading "$//", as one 12037 block covering the
 * whole given range. Everything up to the end of the range therefore counts as comment. When the
 * range does not start with that marker, the range goes to the classic HTML finder instead.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.HtmlLanguageBlockFinder;

public class PalioSingleLineCommentBlockFinder extends BlockFinder {
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, final int offset, final int length,
                                                final int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();

        // The block takes the full remaining length, so callers must pass a range that ends where
        // the comment should end.
        if (isSingleLineCommentStart(text, offset, length)) {
            blocks.add(new LanguageBlock(offset, length, 12037));

            return blocks;
        }

        assert false : "Shouldn't be here";

        blocks.addAll(
                new HtmlLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
        
        return blocks;
    }

    /**
     * Returns true only when at least three characters are available and they start with "$//";
     * text must hold offset + 2.
     */
    public static boolean isSingleLineCommentStart(char []text, int offset, int length) {
        return length >= 3 && text[offset] == '$' && text[offset + 1] == '/' && text[offset + 2] == '/';
    }
}
