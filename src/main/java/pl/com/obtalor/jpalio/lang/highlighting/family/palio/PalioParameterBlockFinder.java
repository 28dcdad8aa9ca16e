/*
 * Scans the parameter part of a Palio construct under context 42129 and hands over at the first
 * character where another finder should start. At each position it checks a nested Palio block
 * first, then a double-quoted string, then any finder the family accepts, so the first two win
 * over the generic lookup. The string and paren finders send control back here when they close
 * with 42129 left on top. isStartText always accepts and isEndText never ends, so the block ends
 * only by a hand-over or at length.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioParameterBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext,
            char[] text,
            int offset,
            int length,
            SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        // A re-entry from a string, nested block or paren finds 42129 already on top, and
        // addServerContext does not push a repeat of the top.
        paragraphContext.addServerContext(42129);

        int blockLength = 0;

        for (int i = offset; i < length; i++) {
            // break on delimiter of finder
            if(NestedPalioBlockFinder.isStartText(text, i, length, paragraphContext)) {
                // The returned position is the start of the delimiter, so the delimiter is not
                // consumed here and the nested finder scans it.
                BlockFinder blockFinder = ((PalioBlockFinderFamily) getFamily()).getNestedPalioBlockFinder();
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }

            if(PalioDoubleQuoteStringWithoutPalioBlockFinder.isStartText(text, i, length, paragraphContext)) {
                BlockFinder blockFinder = ((PalioBlockFinderFamily) getFamily()).getPalioDoubleQuoteStringWithoutPalioBlockFinder();
                return new BlockFinderResult(offset + blockLength, blockFinder);
            }

            // Reached only when neither special case matched, and a non-null result stops the scan
            // at i. Example: offset 10 with a hand-over found at 13 gives blockLength 3 and an end
            // of 13.
            BlockFinder nextBlockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
            if(nextBlockFinder != null) {
                return new BlockFinderResult(offset + blockLength, nextBlockFinder);
            }

            blockLength++;
        }

        // Reached length with no hand-over, and 42129 remains on the server stack.
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return false;
    }

    @Override
    public int getLanguageType() {
        return 42129;
    }
}
