/*
 * Scans a double-quoted string in Java code under server context 30091. When the current character
 * is a quote and 30091 is already on top, it is treated as the closing quote. Otherwise 30091 is
 * pushed and the scan walks forward, skipping two-character escapes, until a later unescaped quote
 * ends the string. isStartText accepts a quote on a 40121 or 30091 top.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaDoubleQuoteStringWithoutPalioBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		int blockLength = 0;
		
		// A closing quote at the very start: removeContext ends the string and only that one
		// character is consumed.
		if(text[offset] == '"' && paragraphContext.getLastContextOnServer() == 30091) {
			
			paragraphContext.removeContext();

			return new BlockFinderResult(offset + 1, null);
		}

		paragraphContext.addServerContext(30091);

		// The i != offset test keeps the opening quote from ending the string at once. Example:
		// for quote, a, backslash, quote, b, quote at offset 0, indices 2 and 3 are skipped as an
		// escape, and the quote at 5 ends the block at 6.
		for(int i = offset; i < length; i++) {

			if(isStringEscapeCharacters(text, i, length)) {
				
				blockLength += 2;
				i++;
			}
			else if(i != offset && isEndText(text, i, length,
					paragraphContext)) {

				paragraphContext.removeContext();

				return new BlockFinderResult(i + 1, null);
			}
			else
				blockLength++;
		}

		// With no closing quote before length, the block runs to the end and 30091 stays on the
		// stack, the value getBlockFinder maps back to this finder.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return (
				text[offset] == '"' &&
				(
					paragraphContext.getLastContextOnServer() == 40121 ||
					paragraphContext.getLastContextOnServer() == 30091
				)
			);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		
		if(text[offset] == '\\' && offset + 1 < length) // '\x' is an escape sequence
			return false;
		else if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') // '^"' is an escape sequence
			return false;
		else
			return (text[offset] == '"');
	}
	
	/**
	 * A backslash pairs with whatever follows it, while a caret pairs only with a following quote;
	 * in the last position neither counts, so a trailing backslash is scanned as an ordinary
	 * character.
	 */
	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		
		if(text[offset] == '\\' && offset + 1 < length) // '\x' is an escape sequence
			return true;
		else if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '"') // '^"' is an escape sequence
			return true;
		else
			return false;
	}

	@Override
	public int getLanguageType() {
		return 30091;
	}

}
