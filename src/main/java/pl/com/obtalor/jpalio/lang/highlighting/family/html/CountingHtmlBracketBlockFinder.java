/*
 * Handles '[' and ']' in counting HTML on the browser stack. A '[' pushes the counting context
 * 110339 followed by 4013. A ']' pops 4013 and then 110339, each when it is on top, and pushes
 * 4013 again. Each call consumes at most one character. isStartText claims brackets only over 4013
 * or 8025, and claims ']' also over 110339.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CountingHtmlBracketBlockFinder extends BlockFinder {
    public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
            int offset, int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(true);

        if (text[offset] == '[') {
            paragraphContext.addBrowserCountingContext(110339);
            paragraphContext.addBrowserContext(4013);

            return new BlockFinderResult(offset + 1, null);
        }
        else if (text[offset] == ']') {
            removeEndedContexts(paragraphContext);
            paragraphContext.addBrowserContext(4013);

            return new BlockFinderResult(offset + 1, null);
        }
        
        return new BlockFinderResult(offset, null);
    }

    public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        if (text[offset] == '[' && paragraphContext.getLastContextOnBrowser() == 4013)
            return true;
        if (text[offset] == '[' && paragraphContext.getLastContextOnBrowser() == 8025)
            return true;
        if (text[offset] == ']' && paragraphContext.getLastContextOnBrowser() == 110339)
            return true;
        if (text[offset] == ']' && paragraphContext.getLastContextOnBrowser() == 4013)
            return true;
        if (text[offset] == ']' && paragraphContext.getLastContextOnBrowser() == 8025)
            return true;

        return false;
    }

    public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
    }

    public int getLanguageType() {
        return 110339;
    }

    /**
     * There is no deeper search here. If 110339 is not on top after the optional 4013 pop, the
     * bracket is consumed without closing anything. So a ']' inside an open tag, with 8025 on top,
     * leaves 8025 in place and adds 4013 above it.
     */
    private void removeEndedContexts(ParagraphContext paragraphContext) {
        if (paragraphContext.getLastContextOnBrowser() == 4013)
            paragraphContext.removeLastContextFromBrowser();
        if (paragraphContext.getLastContextOnBrowser() == 110339)
            paragraphContext.removeLastContextFromBrowser();
    }
}
