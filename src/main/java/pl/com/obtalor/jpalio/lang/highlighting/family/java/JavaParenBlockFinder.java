/*
 * Handles '(' and ')' in Java code with counting context 130399, following the same steps as the
 * brace finder. '(' pushes 130399 then 40121 and consumes one character. ')' pops a top 40121 and
 * then a 130399 when present, and pushes 40121 for the code that follows. isStartText accepts
 * either parenthesis on a 40121 or 130399 top.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaParenBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		// Reads text[offset] without a bounds check, so callers must pass an offset below length;
		// a character that is neither parenthesis returns offset unchanged.
		if(text[offset] == '(') {

			paragraphContext.addServerCountingContext(130399);
			paragraphContext.addServerContext(40121);

			return new BlockFinderResult(offset + 1, null);
		}
		else if(text[offset] == ')') {

			// Example: after 'f(' the stack ends in 130399, 40121; ')' pops both and pushes 40121,
			// so the stack ends in 40121 again.
			removeEndedContexts(paragraphContext);
			paragraphContext.addServerContext(40121);

			return new BlockFinderResult(offset + 1, null);
		}
		else
			return new BlockFinderResult(offset, null);
	}

	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		if(text[offset] == '(' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else if(text[offset] == '(' && paragraphContext.getLastContextOnServer() == 130399)
			return true;
		else if(text[offset] == ')' && paragraphContext.getLastContextOnServer() == 40121)
			return true;
		else if(text[offset] == ')' && paragraphContext.getLastContextOnServer() == 130399)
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
		return 130399;
	}

	/**
	 * Order matters: 40121 must be removed first to expose the 130399 beneath it.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {

		if(paragraphContext.getLastContextOnServer() == 40121)
			paragraphContext.removeLastContextFromServer();

		if(paragraphContext.getLastContextOnServer() == 130399)
			paragraphContext.removeLastContextFromServer();
	}
}
