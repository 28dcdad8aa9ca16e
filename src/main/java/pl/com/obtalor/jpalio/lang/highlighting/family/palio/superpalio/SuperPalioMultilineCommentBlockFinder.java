package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioMultilineCommentBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);
        int blockLength = 0;

        if(isEndText(text, offset, length, paragraphContext) && paragraphContext.getLastContextOnServer() == 68213) {
            paragraphContext.removeContext();
            return new BlockFinderResult(offset + 2, null);
        }

        // Stays pushed when no closer is found, so the following text is still treated as comment.
        paragraphContext.addServerContext(68213);
        for(int i = offset; i < length; i++, blockLength++) {
            if(isEndText(text, i, length, paragraphContext)) {
                // Adds the two-character closer. For example, closer at offset + 4 gives offset +
                // 6.
                blockLength += 2;
                paragraphContext.removeContext();

                return new BlockFinderResult(offset + blockLength, null);
            }
        }

        return new BlockFinderResult(offset + blockLength, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // Only opens inside a SuperPalio expression, with 44137 on top. The length test bounds
        // offset + 1.
        return length - offset >= 2
                && text[offset] == '/' && text[offset + 1] == '*'
                && (paragraphContext.getLastContextOnServer() == 44137);
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return length - offset >= 2
                && text[offset] == '*' && text[offset + 1] == '/';
    }

    @Override
    public int getLanguageType() {
        return 68213;
    }
}
