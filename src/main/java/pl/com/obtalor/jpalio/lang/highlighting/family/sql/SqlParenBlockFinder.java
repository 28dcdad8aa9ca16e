/*
 * Handles one parenthesis character in SQL by changing the server contexts kept in the shared
 * ParagraphContext, and consumes at most that one character per findBlocks call. On '(' it adds a
 * counting context of its own type, 136417, followed by 62195. On ')' it removes those contexts
 * when they are last and adds 62195 again. isStartText accepts a parenthesis only when the last
 * server context is one of those two values, and isEndText accepts every position.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class SqlParenBlockFinder extends BlockFinder {

	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#findBlocks(pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext, char[], int, int, torn.editor.syntax.SyntaxDocument)
	 */
	@Override
	public BlockFinderResult findBlocks(		
			ParagraphContext paragraphContext,
			char[] txt, 
			int offset, 
			int length,
			SyntaxDocument document
	) {
		paragraphContext.setLastContextType(false);

		// 136417 is this finder's language type, 62195 the surrounding SQL context
		if(txt[offset] == '(') {
			// The counting context goes in before 62195, and removeEndedContexts checks for 62195
			// first and 136417 second, which is the reverse of this order.
			paragraphContext.addServerCountingContext(136417);
			paragraphContext.addServerContext(62195);
			// Consumes only the parenthesis and names no further finder in the result.
			return new BlockFinderResult(offset + 1, null); 
			
		} else if(txt[offset] == ')') {
			removeEndedContexts(paragraphContext);
			paragraphContext.addServerContext(62195);
			return new BlockFinderResult(offset + 1, null); 
		}
		
		// Any other character consumes nothing, because the returned position equals offset.
		return new BlockFinderResult(offset, null); 
	}
	
	public static boolean isStartText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {
		// Across the four tests, the character must be '(' or ')' and the last server context must
		// be 62195 or 136417; every other combination returns false.
		if(txt[offset] == '(' && paragraphContext.getLastContextOnServer() == 62195) {
			return true;
		}

		if(txt[offset] == '(' && paragraphContext.getLastContextOnServer() == 136417) {
			return true;
		}
		
		if(txt[offset] == ')' && paragraphContext.getLastContextOnServer() == 62195) {
			return true;
		}

		if(txt[offset] == ')' && paragraphContext.getLastContextOnServer() == 136417) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isEndText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {
		// Returns true regardless of input.
		return true;
	}

	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#getLanguageType()
	 */
	@Override
	public int getLanguageType() {
		return 136417;
	}
	
	/**
	 * Each removal happens only when its value is last. For example, if the last server context is
	 * 62195 but the one beneath it is not 136417, then one context is removed. If neither value is
	 * last, nothing is removed.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if(paragraphContext.getLastContextOnServer() == 62195) {
			paragraphContext.removeLastContextFromServer();
		}
	
		if(paragraphContext.getLastContextOnServer() == 136417) {
			paragraphContext.removeLastContextFromServer();
		}
	}

}
