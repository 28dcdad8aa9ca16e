/*
 * Handles one parenthesis inside a SuperPalio expression and consumes one character per call. An
 * opening paren pushes 106327 and then 44137, so the SuperPalio finder scans the contents. A
 * closing paren pops 44137 and 106327 where they are on top, then pushes 44137 back for the
 * enclosing expression. isStartText accepts either paren when the server top is 44137 or 106327.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioParenBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext,
            char[] text,
            int offset,
            int length,
            SyntaxDocument document) {

        paragraphContext.setLastContextType(false);

        if(text[offset] == '(') {
            paragraphContext.addServerCountingContext(106327);
            // 44137 goes above 106327 so that removeEndedContexts can unwind them in that order on
            // the closing paren.
            paragraphContext.addServerContext(44137);

            return new BlockFinderResult(offset + 1, null);
        } else if(text[offset] == ')') {

            // Example: with 44137, 106327, 44137 on the stack, this pops 44137 and then 106327,
            // and the push below leaves 44137 on top.
            removeEndedContexts(paragraphContext);
            paragraphContext.addServerContext(44137);

            return new BlockFinderResult(offset + 1, null);
        }

        // Neither paren, so nothing is consumed.
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        if(text[offset] == '(' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        } else if(text[offset] == '(' && paragraphContext.getLastContextOnServer() == 106327) {
            return true;
        } else if(text[offset] == ')' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        } else if(text[offset] == ')' && paragraphContext.getLastContextOnServer() == 106327) {
            return true;
        }
        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 106327;
    }

    /**
     * Each pop needs its code on top, so a closing paren with only 44137 on top removes just that
     * one before findBlocks pushes it again.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 44137) {
            paragraphContext.removeLastContextFromServer();
        }
        if (paragraphContext.getLastContextOnServer() == 106327) {
            paragraphContext.removeLastContextFromServer();
        }
    }
}
