/*
 * Handles '[' and ']' in Java code the same way the brace finder handles braces, with counting
 * context 128393. '[' pushes 128393 then 40121 and consumes one character. ']' pops a top 40121
 * and then a 128393 if present, then pushes 40121. Unlike the brace and paren finders, isStartText
 * accepts the opener only on a 40121 top, while the closer is accepted on 40121 or 128393.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaBracketBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		if(text[offset] == '[') {
			
			// The 40121 pushed above the counting context makes plain-code scanning resume inside
			// the brackets.
			paragraphContext.addServerCountingContext(128393);
			paragraphContext.addServerContext(40121);

			return new BlockFinderResult(offset + 1, null);
		}
		else if(text[offset] == ']') {

			removeEndedContexts(paragraphContext);
			paragraphContext.addServerContext(40121);

			return new BlockFinderResult(offset + 1, null);
		}
		else
			return new BlockFinderResult(offset, null);
	}
	
	/**
	 * Through JavaBlockFinderFamily the delimiter test runs before this one, so a ']' that closes
	 * a '$[' block is claimed there first.
	 */
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		if(text[offset] == '[' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else if(text[offset] == ']' && paragraphContext.getLastContextOnServer() == 128393)
			return true;
		else if(text[offset] == ']' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else
			return false;
	}
	
	public static boolean isEndText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {
		
		return true;
	}

	@Override
	public int getLanguageType() {
		return 128393;
	}
	
	/**
	 * Both pops are conditional, so when the top is neither 40121 nor 128393 nothing is removed
	 * before 40121 is pushed.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {

		if(paragraphContext.getLastContextOnServer() == 40121)
			paragraphContext.removeLastContextFromServer();
		
		if(paragraphContext.getLastContextOnServer() == 128393)
			paragraphContext.removeLastContextFromServer();
	}
}
