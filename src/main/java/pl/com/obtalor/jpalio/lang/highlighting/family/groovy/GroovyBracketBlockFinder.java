/*
 * Handles a single '[' or ']' in Groovy code, using counting context 122375 for open brackets. An
 * opening bracket adds 122375 and then pushes 38115, so the text after it scans as plain code. A
 * closing bracket removes a top 38115 and then a top 122375, and pushes 38115 again. Each call
 * consumes one character, or none if the character at offset is neither bracket.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyBracketBlockFinder extends BlockFinder {

    public GroovyBracketBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(false);
        if (text[offset] == '[') {
            // Added before 38115 so the matching ']' removes 38115 first and then finds 122375 on
            // top.
            paragraphContext.addServerCountingContext(122375);
            paragraphContext.addServerContext(38115);
            return new BlockFinderResult(offset + 1, null);
        } else if (text[offset] == ']') {
            removeEndedContexts(paragraphContext);
            // Pushed again so the text after the bracket is scanned as plain Groovy code.
            paragraphContext.addServerContext(38115);
            return new BlockFinderResult(offset + 1, null);
        } else {
            // A zero-length result when the character is not a bracket.
            return new BlockFinderResult(offset, null);
        }
    }

    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        // Unlike the brace finder, '[' is accepted only when the top server context is 38115,
        // while ']' is accepted when it is 38115 or 122375.
        if (text[offset] == '['
                && paragraphContext.getLastContextOnServer() == 38115) {
            return true;
        } else if (text[offset] == ']'
                && paragraphContext.getLastContextOnServer() == 122375) {
            return true;
        } else if (text[offset] == ']'
                && paragraphContext.getLastContextOnServer() == 38115) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always true and not used by this class's findBlocks.
     */
    public static boolean isEndText(char[] text, int offset, int length,
                                    ParagraphContext paragraphContext) {
        return true;
    }

    @Override
    public int getLanguageType() {
        return 122375;
    }

    /**
     * Pops only codes that are actually on top, in the order 38115 then 122375.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 38115) {
            paragraphContext.removeLastContextFromServer();
        }
        if (paragraphContext.getLastContextOnServer() == 122375) {
            paragraphContext.removeLastContextFromServer();
        }
    }
}
