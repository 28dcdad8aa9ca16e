/*
 * Treats a server single-line comment starting with $// as running to the end of the paragraph.
 * findBlocks consumes everything from offset to length and pushes no context, so no comment state
 * carries over; isEndText never fires.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioSinglelineCommentBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);

        // length acts as the end index. Example: offset 4 and length 20 give 16 characters and an
        // end position of 20.
        int blockLength = length - offset;
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // The offset + 3 <= length test keeps offset + 2 in range.
        return offset + 3 <= length
                && text[offset] == '$' && text[offset + 1] == '/' && text[offset + 2] == '/';
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return false;
    }

    @Override
    public int getLanguageType() {
        return 18055;
    }
}
