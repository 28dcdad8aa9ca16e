/*
 * Scans a single-quoted JavaScript string inside a paragraph, tracking it as browser context 24073
 * on the paragraph's context stack. The opening call pushes 24073 and walks forward until a
 * closing quote pops it again. Escape pairs are skipped, and any other finder from the family that
 * accepts text mid-string ends this block and takes over. When such a handoff happens, or the
 * paragraph ends first, 24073 stays pushed, so the string resumes on a later call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptSingleQuoteStringBlockFinder extends BlockFinder {
	
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startIdx, int maxIdx, SyntaxDocument syntaxDocument) {
		
		paragraphContext.setLastContextType(true);
		
		int length = 0;
		
		// A quote arriving while 24073 is already on top means the string is being resumed right
		// at its closing quote, for example after an interrupting block returned. Popping and
		// consuming that one character closes it.
		if ((text[startIdx] == '\'')
				&& (paragraphContext.getLastContextOnBrowser() == 24073)) {
			
			paragraphContext.removeContext();

			return new BlockFinderResult(startIdx + 1, null);
		}		

		paragraphContext.addBrowserContext(24073);
		
		// Matches of this same finder are ignored so that a quote inside the string cannot restart
		// it. Any other accepting finder ends the block at startIdx + length and receives control.
		for (int i = startIdx; i < maxIdx; i++) {
			
			BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, maxIdx);
			
			if ((blockFinder != null) && (!(blockFinder instanceof JavaScriptSingleQuoteStringBlockFinder))) {

				return new BlockFinderResult(startIdx + length, blockFinder);
			}
			else if ((i + 1 < maxIdx) && isStringEscapeCharacters(text, i, maxIdx)) {
				
				// An escape consumes two characters, so an escaped quote is never seen as the end.
				// The i + 1 < maxIdx check keeps the pair inside the paragraph.
				length += 2;
				i++;
			}
			else if ((i != startIdx) && (isEndText(text, i, maxIdx, paragraphContext))) {
				
				paragraphContext.removeContext();
				
				return new BlockFinderResult(i + 1, null);
			}
			else {

				length += 1;
			}
		}
		
		return new BlockFinderResult(startIdx + length, null);
	}

	/**
	 * Accepts a quote only when the top browser context is 46145 or already 24073.
	 */
	public static boolean isStartText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {

		if ((text[idx] == '\'')
				&& (paragraphContext.getLastContextOnBrowser() == 46145
					||paragraphContext.getLastContextOnBrowser() == 24073)) {

			return true;
		}

		return false;
	}

	public static boolean isEndText(char[] text, int idx, int maxIdx, ParagraphContext paragraphContext) {
		
		if ((text[idx] == '\\') && (maxIdx >= 2)) {
			
			return false;
		}
		else if ((text[idx] == '^') && (idx + 1 < maxIdx) && (text[idx + 1] == '\'')) {
			
			return false;
		}
    		
		if (text[idx] == '\'') {
				
			return true;
		}
		else {
			
			return false;
		}
	}
	
	public static boolean isStringEscapeCharacters(char[] text, int idx, int maxIdx) {
		
		if ((text[idx] == '\\') && (maxIdx >= 2)) {
			
			return true;
		}
		else if ((text[idx] == '^') && (idx + 1 < maxIdx) && (text[idx + 1] == '\'')) {
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public int getLanguageType() {
		
		return 24073;
	}
}
