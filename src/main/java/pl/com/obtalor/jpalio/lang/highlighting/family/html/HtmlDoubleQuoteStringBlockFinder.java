/*
 * Scans an HTML double-quoted string. It pushes browser context 20061 on entry and pops it at the
 * closing quote. At each position it asks the family whether another block starts there and, if
 * so, stops and hands over to that finder. Backslash pairs and caret-quote pairs are consumed two
 * characters at a time, so they never close the string.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class HtmlDoubleQuoteStringBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, final char[] text, 
				final int offset, final int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;
		// A call made after a hand-off that starts on a quote, with the string context still open,
		// only consumes that closing quote.
		if (text[offset] == '"' && paragraphContext.getLastContextOnBrowser() == 20061) {
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 1, null);
		}
		// The context is pushed before the loop so that the family lookups inside the loop see
		// 20061 on top.
		paragraphContext.addBrowserContext(20061);
		for (int i = offset; i < length; i++) {
			BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
			// With 20061 on top, every quote matches this class's isStartText, so this finder is
			// ignored here; without the check, the closing quote would hand over to the string
			// finder itself.
			if (blockFinder != null && !(blockFinder instanceof HtmlDoubleQuoteStringBlockFinder)) {
				return new BlockFinderResult(offset + blockLength, blockFinder);
			}
			if (isStringEscapeCharacters(text, i, length)) {
				blockLength += 2;
				i++;
			} else {
				// The i != offset test skips the opening quote. For example, with "ab" at offset
				// 0, indices 1 and 2 are counted and the quote at index 3 returns position 4.
				if (i != offset && isEndText(text, i, length, paragraphContext)) {
					paragraphContext.removeContext();
					++i;
					return new BlockFinderResult(i, null);
				}
				++blockLength;
			}
		}
		
		// Reaching the end without a closing quote leaves 20061 pushed, so getBlockFinder selects
		// this finder again on the next call.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '"' && (paragraphContext.getLastContextOnBrowser() == 6019
				|| paragraphContext.getLastContextOnBrowser() == 8025
				|| paragraphContext.getLastContextOnBrowser() == 20061);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		if (text[offset] == '\\' && length >= 2) {
			return false;
		}
		if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
			return false;
		}
		return text[offset] == '"';
	}

	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		if (text[offset] == '\\' && length >= 2) {
			return true;
		}
		if (text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') {
			return true;
		}
		return false;
	}

	@Override
	public int getLanguageType() {
		return 20061;
	}

}
