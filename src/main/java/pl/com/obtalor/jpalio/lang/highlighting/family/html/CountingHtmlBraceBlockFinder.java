/*
 * Handles single braces in counting HTML on the browser stack. A '{' pushes the counting context
 * 108333 and then 4013 for the HTML inside it. A '}' pops 4013 and 108333 when they are on top,
 * then pushes 4013 again for the text that follows. When 108333 is not right under the top, the
 * nearest one deeper in the stack is removed instead, so brace nesting stays balanced even when
 * other contexts were left above it. isStartText decides from the character and the browser top
 * whether this finder runs.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CountingHtmlBraceBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
            int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		if (text[offset] == '{') {
			// The counting context is pushed first, so 108333 sits below 4013. This is the order
			// that removeEndedContexts undoes.
			paragraphContext.addBrowserCountingContext(108333);
			paragraphContext.addBrowserContext(4013);
			
			return new BlockFinderResult(offset + 1, null);
		}
		else if (text[offset] == '}') {
			boolean removingSuccessful = removeEndedContexts(paragraphContext);
			paragraphContext.addBrowserContext(4013);
			if (removingSuccessful == false) {
				// Example: with the browser stack [4013, 108333, 8025], a '}' pops nothing from
				// the top and pushes 4013. The fallback then deletes the 108333 at index 1,
				// leaving [4013, 8025, 4013].
				tryToRemoveHtmlBraceContextInStackMiddle(paragraphContext);
			}
			
			return new BlockFinderResult(offset + 1, null);
		}
		
		return new BlockFinderResult(offset, null);
	}
	
    private void tryToRemoveHtmlBraceContextInStackMiddle(ParagraphContext paragraphContext) {
        for (int i = paragraphContext.getBrowserLexerContext().size() - 1; i >= 0; i--) {
            if (paragraphContext.getBrowserLexerContext().get(i) == 108333) {
                paragraphContext.getBrowserLexerContext().remove(i);
                break;
            }
        }
    }

	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
        if (text[offset] == '{' && paragraphContext.getLastContextOnBrowser() == 4013)
            return true;
        if (text[offset] == '{' && paragraphContext.getLastContextOnBrowser() == 8025)
            return true;
        if (text[offset] == '}' && paragraphContext.getLastContextOnBrowser() == 108333)
            return true;
        if (text[offset] == '}' && paragraphContext.getLastContextOnBrowser() == 20061)
            return true;
        // A '}' over plain 4013 is claimed only when the entry just below the top is a counting
        // context. Otherwise this finder does not claim it.
        if ( text[offset] == '}' && paragraphContext.getLastContextOnBrowser() == 4013) {
            if (isCountingHtmlNotEndedByRightBrace(paragraphContext))
                return true;
        }
        else if ( text[offset] == '}' && paragraphContext.getLastContextOnBrowser() == 8025) {
            return true;
        }

        return false;
	}
	
	private static boolean isCountingHtmlNotEndedByRightBrace(ParagraphContext paragraphContext) {
		int browserContextNumber = paragraphContext.getBrowserLexerContext().size();
        int lastContext;
		
		// Needs at least two entries. With one or none there is nothing below the top, and the
		// answer is false.
		if (browserContextNumber - 2 >= 0) {
            lastContext = paragraphContext.getBrowserLexerContext().get(browserContextNumber - 2);
            return lastContext == 108333 ||
					lastContext == 110339 ||
					lastContext == 112345;
		} else {
			return false;
		}
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return true;
	}
	
	public int getLanguageType() {
        return 108333;
	}
	
	/**
	 * Returns true only when a 108333 was popped from the top, after an optional 4013 above it was
	 * popped first.
	 */
	private boolean removeEndedContexts(ParagraphContext paragraphContext) {
		boolean removingSuccessful = false;
		if (paragraphContext.getLastContextOnBrowser() == 4013)
			paragraphContext.removeLastContextFromBrowser();
		if (paragraphContext.getLastContextOnBrowser() == 108333) {
			paragraphContext.removeLastContextFromBrowser();
			removingSuccessful = true;
		}
			
		return removingSuccessful;
	}
}
