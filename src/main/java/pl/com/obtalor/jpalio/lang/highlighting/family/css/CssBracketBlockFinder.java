/*
 * Handles one bracket character per call. An opening bracket adds counting context 140429 and then
 * 76237. A closing bracket removes 76237 and 140429 where they are last and then adds 76237 again.
 * One character is consumed, or none if startOffset holds neither bracket.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssBracketBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		paragraphContext.setLastContextType(true);
		
		if (text[startOffset] == LEFT_BRACKET)
		{
			paragraphContext.addBrowserCountingContext(140429);
			paragraphContext.addBrowserContext(76237);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		else if (text[startOffset] == RIGHT_BRACKET)
		{
			removeEndedContexts(paragraphContext);
			paragraphContext.addBrowserContext(76237);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		
		// Neither bracket: startOffset comes back unchanged, so nothing is consumed.
		return new BlockFinderResult(startOffset, null);				
	}
	
	/**
	 * An opening bracket is accepted in context 76237; a closing bracket is accepted in context
	 * 140429 or 76237.
	 */
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		if (text[offset] == LEFT_BRACKET && paragraphContext.getLastContextOnBrowser() == 76237)
		{
			return true;
		}
		else if (text[offset] == RIGHT_BRACKET && paragraphContext.getLastContextOnBrowser() == 140429)
		{
			return true;
		}
        else if (text[offset] == RIGHT_BRACKET && paragraphContext.getLastContextOnBrowser() == 76237)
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
		return 140429;
	}
	
	/**
	 * Checks 76237 before 140429, the reverse of the order findBlocks adds them. For example,
	 * after an opening bracket adds 140429 and then 76237, a closing bracket with nothing added in
	 * between removes both values.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext)
	{
		if (paragraphContext.getLastContextOnBrowser() == 76237)
		{
			paragraphContext.removeLastContextFromBrowser();
		}
		if (paragraphContext.getLastContextOnBrowser() == 140429)
		{
			paragraphContext.removeLastContextFromBrowser();
		}		
	}	
}
