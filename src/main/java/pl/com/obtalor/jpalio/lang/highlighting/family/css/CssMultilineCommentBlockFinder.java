package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

/**
 * Scans a comment until the star-slash pair and consumes that pair.
 */
public class CssMultilineCommentBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;
		
		// If the closing pair is at startOffset while already in comment context, only those two
		// characters are consumed.
		if (isEndText(text, startOffset, endOffset, paragraphContext) && 
			paragraphContext.getLastContextOnBrowser() == 80249)
		{
			paragraphContext.removeContext();
			return new BlockFinderResult(startOffset + 2, null);
		}
		
		paragraphContext.addBrowserContext(80249);
		
		for (int offset = startOffset;offset < endOffset;offset++)
		{		
			if (isEndText(text, offset, endOffset, paragraphContext))
			{	
				blockLength += 2;
				paragraphContext.removeContext();
				
				return new BlockFinderResult(startOffset + blockLength, null);
			}
			
			blockLength++;				
		}
		
		return new BlockFinderResult(startOffset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		// The length check uses endOffset minus offset, so offset + 1 is bounded by it.
		return (endOffset - offset >= 2 &&
				   text[offset] == BACK_SLASH && 
				   text[offset + 1] == STAR &&
				   (paragraphContext.getLastContextOnBrowser() == 76237 ||
				       paragraphContext.getLastContextOnBrowser() == 78243));
	}

	public static boolean isEndText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		return (endOffset - offset >= 2 &&
				   text[offset] == STAR && 
				   text[offset + 1] == BACK_SLASH);
	}
	
	@Override
	public int getLanguageType() 
	{
		return 80249;
	}	
}
