/*
 * Handles one curly brace inside a SuperPalio expression and consumes one character per call. An
 * opening brace pushes 102315 and then 44137, so the SuperPalio finder scans what lies inside the
 * brace. A closing brace pops 44137 and 102315 where they are on top, then pushes 44137 again for
 * the enclosing expression. isStartText accepts either brace when the server top is 44137 or
 * 102315.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio.superpalio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SuperPalioBraceBlockFinder extends BlockFinder {

    @Override
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext,
                                        char[] text,
                                        int offset,
                                        int length,
                                        SyntaxDocument document) {

        paragraphContext.setLastContextType(false);

        if(text[offset] == '{') {
            paragraphContext.addServerCountingContext(102315);
            // 44137 goes above 102315 because that is the order removeEndedContexts unwinds on the
            // closing brace.
            paragraphContext.addServerContext(44137);
            return new BlockFinderResult(offset + 1, null);
        } else if(text[offset] == '}') {

            // Example: with 46143, 44137, 102315, 44137 on the stack, this pops 44137 and then
            // 102315, and the push below leaves 44137 on top as it was before the opening brace.
            removeEndedContexts(paragraphContext);
            paragraphContext.addServerContext(44137);
            return new BlockFinderResult(offset + 1, null);
        }

        // No brace, so nothing is consumed.
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        if(text[offset] == '{' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        } else if(text[offset] == '{' && paragraphContext.getLastContextOnServer() == 102315) {
            return true;
        } else if(text[offset] == '}' && paragraphContext.getLastContextOnServer() == 44137) {
            return true;
        } else if(text[offset] == '}' && paragraphContext.getLastContextOnServer() == 102315) {
            return true;
        }
        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 102315;
    }

    /**
     * Each pop is conditional, so a closing brace with only 44137 on top pops just that one before
     * findBlocks pushes it again.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 44137) {
            paragraphContext.removeLastContextFromServer();
        }
        if (paragraphContext.getLastContextOnServer() == 102315) {
            paragraphContext.removeLastContextFromServer();
        }
    }
}
