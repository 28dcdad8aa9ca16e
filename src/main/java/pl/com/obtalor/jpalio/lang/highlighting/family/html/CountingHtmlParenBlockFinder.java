/*
 * Handles '(' and ')' in counting HTML on the browser stack, pairing each '(' with the counting
 * context 112345. Before the push on '(' and before the pop on ')',
 * contextCheatForNotRecognizedJavaScriptInHtml clears any 8025 and 4013 entries left on top. The
 * paren therefore nests directly under whatever outer context lies beneath them. After either
 * paren, 4013 is pushed again, and each call consumes one character or none.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CountingHtmlParenBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
            int offset, int length, SyntaxDocument document) {
        paragraphContext.setLastContextType(true);

        if (text[offset] == '(') {
            contextCheatForNotRecognizedJavaScriptInHtml(paragraphContext);
            paragraphContext.addBrowserCountingContext(112345);
            paragraphContext.addBrowserContext(4013);

            return new BlockFinderResult(offset + 1, null);
        }
        else if (text[offset] == ')') {
            removeEndedContexts(paragraphContext);
            paragraphContext.addBrowserContext(4013);

            return new BlockFinderResult(offset + 1, null);
        }

        return new BlockFinderResult(offset, null);
    }

	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        if (text[offset] == '(' && paragraphContext.getLastContextOnBrowser() == 4013)
            return true;
        if (text[offset] == '(' && paragraphContext.getLastContextOnBrowser() == 8025)
            return true;
        if (text[offset] == '(' && paragraphContext.getLastContextOnBrowser() == 112345)
            return true;
        if (text[offset] == ')' && paragraphContext.getLastContextOnBrowser() == 4013)
            return true;
        if (text[offset] == ')' && paragraphContext.getLastContextOnBrowser() == 8025)
            return true;
        if (text[offset] == ')' && paragraphContext.getLastContextOnBrowser() == 112345)
            return true;

        return false;
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        return true;
	}

	public int getLanguageType() {
		return 112345;
	}
	
	private void removeEndedContexts(ParagraphContext paragraphContext) {
        contextCheatForNotRecognizedJavaScriptInHtml(paragraphContext);

        // If 112345 is not on top after the clearing, the ')' removes only the cleared entries.
        if (paragraphContext.getLastContextOnBrowser() == 112345)
            paragraphContext.removeLastContextFromBrowser();
	}
	
	/**
	 * Drops tag and counting HTML contexts left on top of the browser
	 * context stack.
	 * 
	 * @param paragraphContext context
	 */
	private void contextCheatForNotRecognizedJavaScriptInHtml(ParagraphContext paragraphContext) {
        // Example: the stack [2007, 112345, 4013, 8025, 4013] first loses its top 4013 in the
        // check below. The recursive call then pops 8025 and the 4013 beneath it, leaving [2007,
        // 112345]. Only 8025 and 4013 are ever removed here, so clearing stops at the first other
        // entry.
        while (paragraphContext.getLastContextOnBrowser() == 8025) {
            paragraphContext.removeLastContextFromBrowser();

            if (paragraphContext.getLastContextOnBrowser() == 4013)
                paragraphContext.removeLastContextFromBrowser();
        }

        if (paragraphContext.getLastContextOnBrowser() == 4013) {
            paragraphContext.removeLastContextFromBrowser();

            contextCheatForNotRecognizedJavaScriptInHtml(paragraphContext);
        }
	}
}
