/*
 * Marks a JavaScript line comment as a single block stretching from its start to the end of the
 * paragraph. Recognition needs "//" while the top browser context is 46145. No context is pushed,
 * so nothing has to be popped afterwards, and isEndText never reports an end inside the line.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptSinglelineCommentBlockFinder extends BlockFinder {
	
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startIdx, int maxIdx, SyntaxDocument syntaxDocument) {
		
		paragraphContext.setLastContextType(true);
		
		// The whole remainder is consumed: with startIdx 5 and maxIdx 20 the result position is
		// 20, with no handoff.
		int blockLength = (maxIdx - startIdx);

		return new BlockFinderResult(startIdx + blockLength, null);
	}	
	
	public static boolean isStartText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
	 	// The length test guarantees both slash positions lie below maxIdx before they are read.
	 	if ((maxIdx - idx >= 2)
	 			&& (text[idx] == '/')
	 			&& (text[idx + 1] == '/') 
	 			&& (paragraphContext.getLastContextOnBrowser() == 46145)) {
	 		
	 		return true;
	 	}

		return false;
	}
	
	public static boolean isEndText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
		return false;
	}
	
	@Override
	public int getLanguageType() {
		
		return 60189;
	}
}
