/*
 * Handles one '[' or ']' at a time in script code. An opening bracket pushes a counting bracket
 * context and a script context; a closing bracket pops them and pushes script again. Any other
 * character returns the offset unchanged and consumes nothing.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptBracketBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		if (text[offset] == '[') {
			// Pushing the bracket below script lets the code inside the brackets be scanned as
			// script. It also lets the brace finder's nesting check find this bracket at size - 2.
			paragraphContext.addBrowserCountingContext(116357);
			paragraphContext.addBrowserContext(46145);
			return new BlockFinderResult(offset + 1, null);
		}
		else if (text[offset] == ']'){
			removeEndedContexts(paragraphContext);
			paragraphContext.addBrowserContext(46145);
			return new BlockFinderResult(offset + 1, null);
		}

		// No bracket at offset, so the offset is returned unchanged.
		return new BlockFinderResult(offset, null);
	}

	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		if (text[offset] == '[' && (
				paragraphContext.getLastContextOnBrowser() == 46145)) 
				{
			return true;
		}
		else if (text[offset] == ']' && (
				paragraphContext.getLastContextOnBrowser() == 116357))
				{
			return true;
		}
		else if (text[offset] == ']' && (
				paragraphContext.getLastContextOnBrowser() == 46145))
				{
			return true;
		}
		return false;
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return true;
	}

	@Override
	public int getLanguageType() {
		return 116357;
	}

	/**
	 * The script context is popped first, then the bracket only if it is then on top. A stray ']'
	 * with neither on top removes nothing, and script is still pushed again afterwards.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if (paragraphContext.getLastContextOnBrowser() == 46145) {
			paragraphContext.removeLastContextFromBrowser();
		}
		if (paragraphContext.getLastContextOnBrowser() == 116357) {
			paragraphContext.removeLastContextFromBrowser();
		}
	}

}
