/*
 * Scans a single-quoted literal in Java code under context 32097, following the same steps as the
 * double-quote finder, with the apostrophe as delimiter and a caret before an apostrophe as an
 * escape. A leading apostrophe with 32097 on top closes the literal. Otherwise 32097 is pushed,
 * and the scan stops after the first later unescaped apostrophe or runs to the end of text with
 * 32097 still pushed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaSingleQuoteStringWithoutPalioBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		int blockLength = 0;
		
		// This close check compares with the single quote.
		if(text[offset] == '\'' && paragraphContext.getLastContextOnServer() == 32097) {
			
			paragraphContext.removeContext();

			return new BlockFinderResult(offset + 1, null);
		}

		// Pushed before the loop, so a literal with no closing apostrophe before length leaves
		// 32097 as the last server context, which getBlockFinder maps to this finder.
		paragraphContext.addServerContext(32097);

		for(int i = offset; i < length; i++) {

			// Escapes are tested before the end check, so an apostrophe right after a backslash or
			// caret is consumed with it. Example: for apostrophe, backslash, apostrophe,
			// apostrophe at offset 0, indices 1 and 2 are skipped and the apostrophe at 3 ends the
			// block at 4.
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

		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return (
				text[offset] == '\'' &&
				(
					paragraphContext.getLastContextOnServer() == 40121 ||
					paragraphContext.getLastContextOnServer() == 30091
				)
			);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		
		if(text[offset] == '\\' && offset + 1 < length) // '\x' is an escape sequence
			return false;
		else if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '\'') // '^'' is an escape sequence
			return false;
		else
			return (text[offset] == '\'');
	}
	
	/**
	 * Both escapes need offset + 1 < length, so a backslash in the last position is scanned as a
	 * single ordinary character.
	 */
	public static boolean isStringEscapeCharacters(char[] text, int offset, int length) {
		
		if(text[offset] == '\\' && offset + 1 < length) // '\x' is an escape sequence
			return true;
		else if(text[offset] == '^' && offset + 1 < length && text[offset + 1] == '\'') // '^'' is an escape sequence
			return true;
		else
			return false;
	}

	@Override
	public int getLanguageType() {
		return 32097;
	}

}
