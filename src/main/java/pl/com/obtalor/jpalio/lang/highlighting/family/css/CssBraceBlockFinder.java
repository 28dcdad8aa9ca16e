/*
 * Handles one brace character per call. An opening brace adds counting context 138423 and then
 * context 78243. A closing brace removes those two where they are last and then adds 76237 back.
 * One character is consumed, or none if the character at startOffset is not a brace.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssBraceBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		paragraphContext.setLastContextType(true);
		
		if (text[startOffset] == LEFT_BRACE)
		{
			paragraphContext.addBrowserCountingContext(138423);
			paragraphContext.addBrowserContext(78243);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		else if (text[startOffset] == RIGHT_BRACE)
		{
			removeEndedContexts(paragraphContext);
			paragraphContext.addBrowserContext(76237);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		
		// Neither brace: the result equals startOffset, so nothing is consumed.
		return new BlockFinderResult(startOffset, null);		
	}
	
	/**
	 * An opening brace counts only in context 76237; a closing brace counts in context 138423 or
	 * 78243.
	 */
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		if (text[offset] == LEFT_BRACE && paragraphContext.getLastContextOnBrowser() == 76237)
		{
			return true;
		}
		else if (text[offset] == RIGHT_BRACE && paragraphContext.getLastContextOnBrowser() == 138423)
		{
			return true;
		}
        else if (text[offset] == RIGHT_BRACE && paragraphContext.getLastContextOnBrowser() == 78243)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isEndText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		return true;
	}
	
	@Override
	public int getLanguageType() 
	{
		return 138423;
	}	
	
	/**
	 * Checks 78243 first and then 138423, the reverse of the order findBlocks adds them; if the
	 * last context is neither value, nothing is removed.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext)
	{
		if (paragraphContext.getLastContextOnBrowser() == 78243)
		{
			paragraphContext.removeLastContextFromBrowser();
		}
		if (paragraphContext.getLastContextOnBrowser() == 138423)
		{
			paragraphContext.removeLastContextFromBrowser();
		}
	}
}
