/*
 * Handles one '{' or '}' at a time in script code and keeps brace nesting on the browser context
 * stack. An opening brace pushes a counting brace context with a script context above it. A
 * closing brace pops those two and pushes script again, so the scan continues as script.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptBraceBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		if (text[offset] == '{') {
			// The brace goes under the script context, so code inside the braces is scanned as
			// script while the brace stays one level down. The nesting check reads it at size - 2.
			paragraphContext.addBrowserCountingContext(114351);
			paragraphContext.addBrowserContext(46145);
			return new BlockFinderResult(offset + 1, null);
		}
		else if (text[offset] == '}'){
			removeEndedContexts(paragraphContext);
			// For example, the stack [..., 114351, 46145] loses both entries and then becomes
			// [..., 46145].
			paragraphContext.addBrowserContext(46145);
			return new BlockFinderResult(offset + 1, null);
		}

		// Neither brace character is at offset, so nothing is consumed.
		return new BlockFinderResult(offset, null);
	}

	/**
	 * There are three accepting cases: '{' in script, '}' with the brace context on top, and '}'
	 * in script when the context just below it is a brace, bracket or paren.
	 */
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		if (text[offset] == '{' && (
				paragraphContext.getLastContextOnBrowser() == 46145))
				{
			return true;
		}
		else if (text[offset] == '}' && (
				paragraphContext.getLastContextOnBrowser() == 114351))
				{
			return true;
		}
		else if (text[offset] == '}' && (
				paragraphContext.getLastContextOnBrowser() == 46145) 
				&& isJavaScriptNestedInPalioNotEndedByRightBrace(paragraphContext))
				{
			return true;
		}
		return false;
	}
	/**
	 * Checks whether the context below the current one is a brace, bracket
	 * or paren context.
	 */
	private static boolean isJavaScriptNestedInPalioNotEndedByRightBrace(ParagraphContext paragraphContext) {
		// At least two entries are needed to look below the top, so with zero or one entry the
		// method returns false.
		int browserContextNumber = paragraphContext.getBrowserLexerContext().size();
		if (browserContextNumber - 2 >= 0) {
			int lastContext = paragraphContext.getBrowserLexerContext().get(browserContextNumber - 2);
			return (lastContext == 114351
					|| lastContext == 116357
					|| lastContext == 118363);
		}
		return false;
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return true;
	}

	@Override
	public int getLanguageType() {
		return 114351;
	}

	/**
	 * The order matters: script is removed first so the brace beneath it becomes the top. If
	 * script is not on top, the brace is removed only if it is on top itself.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if (paragraphContext.getLastContextOnBrowser() == 46145) {
			paragraphContext.removeLastContextFromBrowser();
		}
		if (paragraphContext.getLastContextOnBrowser() == 114351) {
			paragraphContext.removeLastContextFromBrowser();
		}
	}

}
