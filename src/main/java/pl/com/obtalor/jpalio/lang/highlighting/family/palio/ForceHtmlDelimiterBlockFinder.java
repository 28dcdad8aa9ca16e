/*
 * Handles the "$(" and ")" delimiters that open and close a forced HTML region inside Palio code.
 * On "$(" it pushes server context 44135 and browser context 4013 and consumes two characters. On
 * a matching ")" it pops only the last server context and consumes one character. isStartText lets
 * the family choose this finder for either delimiter, and findBlocks then decides which case
 * applies.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class ForceHtmlDelimiterBlockFinder extends BlockFinder {
	
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startIdx, int maxIdx, SyntaxDocument syntaxDocument) {

		paragraphContext.setLastContextType(false);
		
		if (isStartCharacters(text, startIdx, maxIdx, paragraphContext)) {
			
			paragraphContext.addServerContext(44135);
			
			paragraphContext.addBrowserContext(4013);
			
			return new BlockFinderResult(startIdx + 2, null);
		}
		else if (isEndCharacter(text[startIdx], paragraphContext)) {
			
			paragraphContext.removeLastContextFromServer();
			
			return new BlockFinderResult(startIdx + 1, null);
		}

		// Neither delimiter is present, so the result is a zero-length block at startIdx.
		return new BlockFinderResult(startIdx, null);
	}

	public static boolean isStartText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
		if (isStartCharacters(text, idx, maxIdx, paragraphContext)) {
			
			return true;
		}
		
		if (isEndCharacter(text[idx], paragraphContext)) {
			
			return true;
		}
		
		return false;
	}
	
	private static boolean isStartCharacters(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {

		// The second character is read only when idx + 1 < maxIdx. Besides an open 4013 browser
		// context, an opening is also allowed inside any of the listed server contexts.
		if ((idx + 1 < maxIdx)
				&& (text[idx] == '$')
				&& (text[idx + 1] == '(')
					&& ((paragraphContext.getLastContextOnBrowser() == 4013)
						// here if text is like this: $(A,d,$(
						// start with ( means that one $( has been found
						|| (paragraphContext.getLastContextOnServer() == 12037)
						|| (paragraphContext.getLastContextOnServer() == 14043)
						|| (paragraphContext.getLastContextOnServer() == 42129)
						|| (paragraphContext.getLastContextOnServer() == 44137))) {
			
			return true;
		}

		return false;
	}

	public static boolean isEndText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {

		return true;
	}
	
	private static boolean isEndCharacter(char ch, ParagraphContext paragraphContext) {
		
		if (ch == ')') {
			
			// A closing parenthesis counts only when 44135 is on top and at least one other server
			// context lies beneath it. A bare ")" in plain text is therefore left to other
			// finders.
			int contextLength = paragraphContext.getServerLexerContext().size();
			
			// this is in $() case
			if ((contextLength >= 2)
					&& (paragraphContext.getServerLexerContext().get(contextLength - 1) == 44135)) {
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int getLanguageType() {
		
		return 44135;
	}
}
