/*
 * Handles '[' and ']' in Palio code. isStartText accepts '[' under contexts 14043, 12037 and
 * 42129, accepts ']' only under 42129, and refuses both under 34103 and 36109. findBlocks pushes
 * the counting code 100309 for '[' and unwinds the contexts for ']'. In both cases it returns the
 * parameter finder from PalioBlockFinderFamily when the surrounding context is 14043 or 42129, so
 * parameter lexing carries on.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.palio;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class PalioBracketBlockFinder extends BlockFinder{
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int position, int length, SyntaxDocument document) {
		boolean addBlock = false;
		BlockFinder blockFinder = null;
		paragraphContext.setLastContextType(addBlock);
				
		if (text[position] == '['){
			// The last context is read before the push, so it describes the context enclosing the
			// bracket rather than 100309.
			int lastContext = paragraphContext.getLastContext();
			paragraphContext.addServerCountingContext(100309);
			// Under 42129 a second 42129 goes above the 100309, so the bracket contents are again
			// lexed as that context. removeEndedContexts removes this pair on ']'.
			if (lastContext == 42129)
				paragraphContext.addServerContext(42129);
			
			if (lastContext == 14043 || lastContext == 42129)
				blockFinder = ((PalioBlockFinderFamily)getFamily()).getPalioParameterBlockFinder();
			return new BlockFinderResult(position + 1, blockFinder);
		}else if(text[position] == ']'){
			removeEndedContexts(paragraphContext);
			int lastContextOnServer = paragraphContext.getLastContextOnServer();
			// After unwinding, control goes back to the parameter finder if the new server top is
			// 14043 or 42129; otherwise the result is null.
			if (lastContextOnServer == 14043 || lastContextOnServer == 42129)
				blockFinder = ((PalioBlockFinderFamily)getFamily()).getPalioParameterBlockFinder();
			return new BlockFinderResult(position + 1, blockFinder);
		}
		// Any other character consumes nothing.
		return new BlockFinderResult(position, null);
	}

	public static boolean isStartText(char[] text, int position, int length, ParagraphContext paragraphContext) {
		if (text[position] == '['){
			if (paragraphContext.getLastContext() == 34103)
				return false;
			if (paragraphContext.getLastContext() == 36109)
				return false;
			if (paragraphContext.getLastContext() == 14043)
				return true;
			if (paragraphContext.getLastContext() == 12037)
				return true;
			if (paragraphContext.getLastContext() == 42129)
				return true;			
		}else if(text[position] == ']'){
			if (paragraphContext.getLastContext() == 34103)
				return false;
			if (paragraphContext.getLastContext() == 36109)
				return false;
			if (paragraphContext.getLastContext() == 42129)
				return true;			
		}
		return false;
	}
	
	public static boolean isEndText(char[] text, int position, int length, ParagraphContext paragraphContext) {
		return true;
	}
	
	public int getLanguageType() {
		return 100309;
	}
	
	/**
	 * Acts only when the server top is 42129. It removes that entry, then the 100309 beneath it,
	 * then a 12037 or 14043 under that. If the top is anything else, nothing is removed.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext) {
		if (paragraphContext.getLastContextOnServer() == 42129){
			paragraphContext.removeLastContextFromServer();
			if (paragraphContext.getLastContext() == 100309){
				paragraphContext.removeLastContextFromServer();
				if (paragraphContext.getLastContext() == 12037 || paragraphContext.getLastContext() == 14043)
					paragraphContext.removeLastContextFromServer();
			}
		}
	}
}
