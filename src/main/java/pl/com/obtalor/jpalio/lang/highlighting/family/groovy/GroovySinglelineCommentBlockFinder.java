/*
 * Treats // in server code as a single-line Groovy comment that takes everything up to length. It
 * starts only when the top server context is 38115. Because isEndText is always false, nothing
 * later on the line ends it early, and since the stack is left unchanged no context carries over
 * to the next paragraph.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.groovy;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class GroovySinglelineCommentBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
			int offset, int length, SyntaxDocument document) {
		
		paragraphContext.setLastContextType(false);
		int blockLength = length - offset;
		
		return new BlockFinderResult(offset + blockLength, null);
	}

	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return (length - offset) >= 2 && text[offset] == '/' && text[offset + 1] == '/' && 
			paragraphContext.getLastContextOnServer() == 38115;
	}
	
	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return false;
	}
	
	public int getLanguageType() {
		return 52163;
	}
}
