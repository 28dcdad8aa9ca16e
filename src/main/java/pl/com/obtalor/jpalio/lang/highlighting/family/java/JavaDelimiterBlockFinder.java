/*
 * Recognizes the two-character opener '$[' and its closing ']' inside Java code. The opener pushes
 * 42127 then 40121 and consumes two characters. The closer pops two entries and consumes one.
 * isStartCharacters gates the opener on the last browser context, and isEndCharacter gates the
 * closer on the server stack ending in 42127 then 40121, which keeps each popped pair matched to a
 * pushed one.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaDelimiterBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		if(isStartCharacters(text, offset, length, paragraphContext)) {

			paragraphContext.addServerContext(42127);
			paragraphContext.addServerContext(40121);
			
			// Two characters consumed, the '$' and the '['.
			return new BlockFinderResult(offset + 2, null);
		}
		else if(isEndCharacter(text[offset], paragraphContext)) {
			
			// The two pops undo the pair the opener pushed; isEndCharacter has already checked
			// that the top two entries are 40121 over 42127.
			paragraphContext.removeLastContextFromServer();
			paragraphContext.removeLastContextFromServer();
			return new BlockFinderResult(offset + 1, null);
		}
		else
			return new BlockFinderResult(offset, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return
			isStartCharacters(text, offset, length, paragraphContext) ||
			isEndCharacter(text[offset], paragraphContext);
	}

	private static boolean isStartCharacters(char[] text, int offset, int length,
		ParagraphContext paragraphContext) {

		// The length check comes first so text[offset + 1] is read only when it exists; a '$' in
		// the last position is never an opener.
		return
			offset + 1 < length &&
			text[offset] == '$' && text[offset + 1] == '[' &&
			(
				paragraphContext.getLastContextOnBrowser() == 2007 ||
				paragraphContext.getLastContextOnBrowser() == 4013 ||
				paragraphContext.getLastContextOnBrowser() == 1
			);
	}

	public static boolean isEndText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {
		
		return true;
	}
	
	private static boolean isEndCharacter(char character, ParagraphContext paragraphContext) {
		
		if(character == ']') {
		
			// Reads the raw server stack rather than only its top, since the closer must see 42127
			// directly under 40121; with fewer than two entries the answer is false. Example:
			// [40121, 42127, 40121] on ']' gives true.
			int stackSize = paragraphContext.getServerLexerContext().size();
			
			if(stackSize >= 2)
				if(
					paragraphContext.getServerLexerContext().get(stackSize - 1).intValue() == 40121 &&
					paragraphContext.getServerLexerContext().get(stackSize - 2).intValue() == 42127)
					return true;

		}
		
		return false;
	}

	@Override
	public int getLanguageType() {
		return 42127;
	}

}
