/*
 * Handles a single '{' or '}' in Groovy code, using counting context 120369 for open braces. An
 * opening brace adds 120369 and then pushes 38115, so the text after it scans as plain code. A
 * closing brace removes a top 38115 and then a top 120369, and pushes 38115 again. Each call
 * consumes one character, or none if the character at offset is neither brace.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyBraceBlockFinder extends BlockFinder {

    public GroovyBraceBlockFinder() {
    }

    @Override
    public BlockFinderResult findBlocks(
            ParagraphContext paragraphContext, char[] text, int offset,
            int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(false);
        if (text[offset] == '{') {
            // The counting context is added before 38115 so that, on the matching '}',
            // removeEndedContexts finds 38115 on top first and 120369 beneath it.
            paragraphContext.addServerCountingContext(120369);
            paragraphContext.addServerContext(38115);
            return new BlockFinderResult(offset + 1, null);
        } else if (text[offset] == '}') {
            removeEndedContexts(paragraphContext);
            // Plain-code context is pushed again so the text after the brace is scanned as Groovy
            // code.
            paragraphContext.addServerContext(38115);
            return new BlockFinderResult(offset + 1, null);
        } else {
            // A zero-length result when the character is not a brace.
            return new BlockFinderResult(offset, null);
        }
    }

    /**
     * Either brace is accepted only when the top server context is 38115 or 120369.
     */
    public static boolean isStartText(char[] text, int offset, int length,
                                      ParagraphContext paragraphContext) {
        if (text[offset] == '{'
                && paragraphContext.getLastContextOnServer() == 38115) {
            return true;
        } else if (text[offset] == '{'
                && paragraphContext.getLastContextOnServer() == 120369) {
            return true;
        } else if (text[offset] == '}'
                && paragraphContext.getLastContextOnServer() == 38115) {
            return true;
        } else if (text[offset] == '}'
                && paragraphContext.getLastContextOnServer() == 120369) {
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
        return 120369;
    }

    /**
     * Each removal happens only if the expected code is on top, so a '}' with some other context
     * on top pops nothing.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnServer() == 38115) {
            paragraphContext.removeLastContextFromServer();
        }
        if (paragraphContext.getLastContextOnServer() == 120369) {
            paragraphContext.removeLastContextFromServer();
        }
    }
}
