/*
 * Handles one square bracket inside a SuperPalio expression and consumes one character per call.
 * An opening bracket pushes 104321 and then 44137, so the SuperPalio finder scans the bracket's
 * contents. A closing bracket pops 44137 and 104321 where present, then pushes 44137 back for the
 * enclosing expression. isStartText opens only with 44137 on top but accepts a closing bracket
 * with 44137 or 104321 on top.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioBracketBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);

        if(text[offset] == '[') {
            paragraphContext.addServerCountingContext(104321);
            paragraphContext.addServerContext(44137);
            return new BlockFinderResult(offset + 1, null);
        } else if(text[offset] == ']') {

            // Example: with 44137, 104321, 44137 on the stack, this pops the top 44137 and then
            // 104321, and the push below restores 44137 as the top.
            removeEndedContexts(paragraphContext);
            paragraphContext.addServerContext(44137);
            return new BlockFinderResult(offset + 1, null);
        }

        // No bracket, so nothing is consumed.
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        // Unlike the brace finder, an opening bracket needs 44137 on top; 104321 on top does not
        // open one.
        if(text[offset] == '[' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        } else if(text[offset] == ']' && paragraphContext.getLastContextOnServer() == 104321) {
            return true;
        } else if(text[offset] == ']' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        }
        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 104321;
    }

    /**
     * Both pops are conditional, so a stray closing bracket with only 44137 on top removes just
     * that one.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 44137) {
            paragraphContext.removeLastContextFromServer();
        }
        if (paragraphContext.getLastContextOnServer() == 104321) {
            paragraphContext.removeLastContextFromServer();
        }
    }
}
