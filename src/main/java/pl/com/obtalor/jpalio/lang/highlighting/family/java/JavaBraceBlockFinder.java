/*
 * Handles a single '{' or '}' in Java code by adjusting the server context stack. An opening brace
 * pushes the counting context 126387 and then 40121, so the code inside scans as plain Java. A
 * closing brace pops that pair where present and pushes 40121 again for the code after it.
 * isStartText accepts either brace only when the top context is 40121 or 126387.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaBraceBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		// Reads text[offset] with no bounds check, so the caller must pass an offset below length;
		// any other character returns offset unchanged and consumes nothing.
		if(text[offset] == '{') {
			
			paragraphContext.addServerCountingContext(126387);
			paragraphContext.addServerContext(40121);
			
			return new BlockFinderResult(offset + 1, null);
		}
		else if(text[offset] == '}') {

			// Example: stack [40121, 126387, 40121] on '}' becomes [40121] after both pops, then
			// [40121, 40121] once 40121 is pushed.
			removeEndedContexts(paragraphContext);
			paragraphContext.addServerContext(40121);
			
			return new BlockFinderResult(offset + 1, null);
		}
		else
			return new BlockFinderResult(offset, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		if(text[offset] == '{' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else if(text[offset] == '{' && paragraphContext.getLastContextOnServer() == 126387)
			return true;
		else if(text[offset] == '}' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else if(text[offset] == '}' && paragraphContext.getLastContextOnServer() == 126387)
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
		return 126387;
	}
	
	/**
	 * Pops at most two entries, each only if it matches: a top 40121 first, then a 126387 under
	 * it, so an unmatched '}' leaves other contexts in place.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {

		if(paragraphContext.getLastContextOnServer() == 40121)
			paragraphContext.removeLastContextFromServer();
		
		if(paragraphContext.getLastContextOnServer() == 126387)
			paragraphContext.removeLastContextFromServer();
	}
}
