package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyMultilineCommentBlockFinder extends BlockFinder {

    public GroovyMultilineCommentBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(false);
        int blockLength = 0;
        // This path handles a comment opened by an earlier call whose closing pair is exactly at
        // offset.
        if (isEndText(text, offset, length, paragraphContext)
                && paragraphContext.getLastContextOnServer() == 50157) {

            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 2, null);
        }

        paragraphContext.addServerContext(50157);
        int j = offset;
        while (j < length) {

            if (isEndText(text, j, length, paragraphContext)) {
                blockLength += 2;
                paragraphContext.removeContext();
                return new BlockFinderResult(offset + blockLength, null);
            }

            blockLength += 1;
            j++;
        }
        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        return length - offset >= 2
                && text[offset] == '/'
                && text[offset + 1] == '*'
                && paragraphContext.getLastContextOnServer() == 38115;
    }

    /**
     * Does not consult the context; callers combine it with their own context checks.
     */
    public static boolean isEndText(char[] text, int offset, int length,
                                    ParagraphContext paragraphContext) {
        return length - offset >= 2
                && text[offset] == '*'
                && text[offset + 1] == '/';
    }

    @Override
    public int getLanguageType() {
        return 50157;
    }
}
