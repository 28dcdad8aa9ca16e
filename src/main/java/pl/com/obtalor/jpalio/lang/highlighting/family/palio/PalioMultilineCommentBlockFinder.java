package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioMultilineCommentBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        int blockLength = 0;

        if(isEndText(text, offset, length, paragraphContext) && paragraphContext.getLastContextOnServer() == 16049) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 3, null);
        }

        paragraphContext.addServerContext(16049);
        for(int i = offset; i < length; i++, blockLength++) {
            if(isEndText(text, i, length, paragraphContext)) {
                blockLength += 3;
                paragraphContext.removeContext();
                return new BlockFinderResult(offset + blockLength, null);
            }
        }

        // No end marker, so the rest of the text up to length is comment and 16049 stays pushed.
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return offset + 3 <= length
                && text[offset] == '$' && text[offset + 1] == '/' && text[offset + 2] == '*';
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return offset + 3 <= length
                && text[offset] == '$' && text[offset + 1] == '*' && text[offset + 2] == '/';
    }

    @Override
    public int getLanguageType() {
        return 16049;
    }
}
