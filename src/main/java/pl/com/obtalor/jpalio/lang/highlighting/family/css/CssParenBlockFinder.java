/*
 * Handles one parenthesis character per call. An opening parenthesis adds counting context 142435
 * and then 76237. A closing parenthesis removes 76237 and 142435 where they are last and then adds
 * 76237 back. One character is consumed, or none if startOffset holds neither parenthesis.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssParenBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		paragraphContext.setLastContextType(true);
		
		if (text[startOffset] == LEFT_PAREN)
		{
			paragraphContext.addBrowserCountingContext(142435);
			paragraphContext.addBrowserContext(76237);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		else if (text[startOffset] == RIGHT_PAREN)
		{
			removeEndedContexts(paragraphContext);
			paragraphContext.addBrowserContext(76237);
			
			return new BlockFinderResult(startOffset + 1, null);
		}
		
		// Neither parenthesis: startOffset comes back unchanged.
		return new BlockFinderResult(startOffset, null);		
	}
	
	/**
	 * Both parentheses are accepted whether the last context is 76237 or 142435.
	 */
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		if (text[offset] == LEFT_PAREN && paragraphContext.getLastContextOnBrowser() == 76237)
		{
			return true;
		}
		else if (text[offset] == LEFT_PAREN && paragraphContext.getLastContextOnBrowser() == 142435)
		{
			return true;
		}
		else if (text[offset] == RIGHT_PAREN && paragraphContext.getLastContextOnBrowser() == 76237)
		{
			return true;
		}
		else if (text[offset] == RIGHT_PAREN && paragraphContext.getLastContextOnBrowser() == 142435)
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
		return 142435;
	}	
	
	/**
	 * Checks 76237 before 142435, the reverse of the order findBlocks adds them. For example,
	 * after an opening parenthesis adds 142435 and then 76237, a closing parenthesis with nothing
	 * added in between removes both values before 76237 is added again.
	 */
	private void removeEndedContexts(ParagraphContext paragraphContext)
	{
		if (paragraphContext.getLastContextOnBrowser() == 76237)
		{
			paragraphContext.removeLastContextFromBrowser();
		}
		if (paragraphContext.getLastContextOnBrowser() == 142435)
		{
			paragraphContext.removeLastContextFromBrowser();			
		}			
	}
}
