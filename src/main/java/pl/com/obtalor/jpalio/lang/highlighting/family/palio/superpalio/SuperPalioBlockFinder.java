/*
 * Scans the body of a SuperPalio expression under context 44137 and stops at the first position
 * where the family offers another finder. If the offered finder starts a plain Palio block, the
 * nested Palio finder is returned in its place. The delimiter, brace, bracket and paren finders
 * push 44137 again after they act, so scanning of the expression body comes back here. isStartText
 * always returns false.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinderFamily;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioBlockFinder extends BlockFinder {
    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        // Pushed on entry unless already on top. Brace, bracket and paren finders pop it and push it
        // again to keep it on top.
        paragraphContext.addServerContext(44137);

        int blockLength = 0;
        for(int i = offset; i < length; i++) {
            BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
            // Inside SuperPalio, the instanceof test catches a plain Palio block and swaps it for
            // the nested variant.
            if(blockFinder instanceof PalioBlockFinder) {
                blockFinder = ((PalioBlockFinderFamily) blockFinderFamily).getNestedPalioBlockFinder();
            }

            // The hand-over position is i itself, so the triggering character is left for the next
            // finder. Example: offset 3 with a brace at 7 gives an end of 7 and the brace finder.
            if(blockFinder != null) {
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }
            blockLength++;
        }

        // Reached length with no hand-over, so 44137 stays pushed.
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 44137;
    }
}
