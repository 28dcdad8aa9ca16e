/*
 * Scans a double-quoted JavaScript string while a string context is on the browser stack. It hands
 * control to another finder when one accepts text inside the string. Escapes are skipped as pairs,
 * and the context is popped at the closing quote. A string left open at the end of the text keeps
 * its context, so the next scan resumes here through getBlockFinder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptDoubleQuoteStringBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);

		int blockLength = 0;

		// This is a resumed scan that starts right on the closing quote, so only the quote is
		// consumed.
		if (text[offset] == '"' && paragraphContext.getLastContextOnBrowser() == 22067) {
			// closing quote of a string that is already open
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 1, null);
		}
		
		// The context is pushed before the loop so that the isStartText calls inside it see the
		// string context on top.
		paragraphContext.addBrowserContext(22067);
		for (int i = offset; i < length; i++) {
			BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
			// At i == offset the opening quote matches this finder again, and the instanceof test
			// keeps control from passing back to itself.
			if (blockFinder != null && !(blockFinder instanceof JavaScriptDoubleQuoteStringBlockFinder)) {
				// another block starts inside the string - hand over to its finder
				return new BlockFinderResult(offset + blockLength, blockFinder);
			}
			else if (isStringEscapeCharacters(text, i, length)) {
				blockLength += 2;
				i++;
			}
			else if (i != offset && isEndText(text, i, length, paragraphContext)) {
				paragraphContext.removeContext();
				return new BlockFinderResult(i + 1, null);
			}
			else {
				blockLength++;
			}
		}
		// No closing quote was found, so the string context stays pushed for the next scan.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return ((text[offset] == '"') 
				&& (paragraphContext.getLastContextOnBrowser() == 46145
						|| paragraphContext.getLastContextOnBrowser() == 22067));
	}

	/**
	 * A backslash or a '^' before a quote is never an end, so only a plain '"' closes the string.
	 */
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		
		if (text[offset] == '\\' && length >= 2) {
			return false;
		}
		else if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
			return false;
		}
		else {
			return text[offset] == '"';
		}
	}
	
	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		if (text[offset] == '\\' && length >= 2) {
			return true;
		}
		else if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
			return true;
		}
		return false;
	}

	@Override
	public int getLanguageType() {
		return 22067;
	}
	
}
