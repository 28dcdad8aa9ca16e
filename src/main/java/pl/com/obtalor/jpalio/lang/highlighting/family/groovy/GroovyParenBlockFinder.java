/*
 * Consumes one parenthesis in Groovy server code and updates the paragraph's server context stack.
 * An opening paren pushes the counting context 124381, which is this finder's language type, and
 * then context 38115 on top of it. A closing paren pops those two in reverse order and pushes
 * 38115 again. isStartText decides from the character and the top server context whether this
 * finder runs, and findBlocks then moves on by one character, or by none when the character is
 * neither paren.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovyParenBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
                                              int offset, int length, SyntaxDocument document) {
		
		paragraphContext.setLastContextType(false);
		
		if (text[offset] == '(') {
			paragraphContext.addServerCountingContext(124381);
			paragraphContext.addServerContext(38115);
			
			// Only the paren is consumed, and no follow-up finder is named.
			return new BlockFinderResult(offset + 1, null);
		}
		else if (text[offset] == ')') {
			removeEndedContexts(paragraphContext);
			paragraphContext.addServerContext(38115);
			
			return new BlockFinderResult(offset + 1, null);
		}
		
		// Any other character gives an empty block that ends at offset.
		return new BlockFinderResult(offset, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		if (text[offset] == '(' && paragraphContext.getLastContextOnServer() == 38115)
			return true;
		if (text[offset] == '(' && paragraphContext.getLastContextOnServer() == 124381)
			return true;
		if (text[offset] == ')' && paragraphContext.getLastContextOnServer() == 38115)
			return true;
		if (text[offset] == ')' && paragraphContext.getLastContextOnServer() == 124381)
			return true;
		
		return false;
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return true;
	}
	
	public int getLanguageType() {
		return 124381;
	}
	
	/**
	 * Pops 38115 and then 124381, each only when it is on top. A ')' with neither of them on top
	 * therefore leaves the stack as it is, apart from the 38115 that findBlocks pushes afterwards.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if (paragraphContext.getLastContextOnServer() == 38115)
			paragraphContext.removeLastContextFromServer();
		
		if (paragraphContext.getLastContextOnServer() == 124381)
			paragraphContext.removeLastContextFromServer();
	}
}
