/*
 * Scans plain CSS inside a style element. Starting at startOffset, it moves one character at a
 * time and asks the family at each position whether a nested block starts there. It stops at the
 * first hand-over, at the closing tag, or at the end of the range. The returned offset is always
 * absolute: startOffset plus the characters consumed.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		// addBrowserContext skips a repeat of the top, so a resume after an inner block returns does
		// not push the context again.
		paragraphContext.setLastContextType(true);
		paragraphContext.addBrowserContext(76237);
		
		int blockLength = 0;
		
		// The family lookup runs before the closing-tag test, so a nested block starting at the
		// same position takes priority.
		for (int offset = startOffset;offset < endOffset;offset++)
		{
			BlockFinder suggestedBlockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, endOffset);
			
			if (suggestedBlockFinder != null)
			{
				// The nested finder resumes exactly at the current offset; e.g. with startOffset
				// 100 and a brace at 104, blockLength is 4 and the result is 104.
				return new BlockFinderResult(startOffset + blockLength, suggestedBlockFinder);
			}
			else if (isEndText(text, offset, endOffset, paragraphContext))
			{
				// skip the closing tag as a whole
				blockLength += "</style>".length();
				// Leaves the context this finder entered, but only once the closing tag has
				// matched.
				paragraphContext.removeContext();
				return new BlockFinderResult(startOffset + blockLength, null);
			}
			
			blockLength++;
		}
		
		// When the range ends without a closing tag, the context stays, so the family's
		// getBlockFinder returns this finder again for context 76237 unless the upper family
		// answers first.
		return new BlockFinderResult(startOffset + blockLength, null);
	}
	
	/**
	 * Matches the text "<style" only while the last browser context is 2007, 4013 or 1.
	 */
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		// The length check uses endOffset minus offset, so indices past offset are bounded by it.
		return (endOffset - offset >= "<style".length() &&
				   text[offset] == LESS_THAN &&
				   text[offset + 1] == 's' &&
				   text[offset + 2] == 't' &&
				   text[offset + 3] == 'y' &&
				   text[offset + 4] == 'l' &&
				   text[offset + 5] == 'e' &&				   
				   (paragraphContext.getLastContextOnBrowser() == 2007 ||
				       paragraphContext.getLastContextOnBrowser() == 4013 ||
				       paragraphContext.getLastContextOnBrowser() == 1));
	}

	/**
	 * Matches "</style" only while the last browser context is 76237 (this finder's own type) or
	 * 78243 (the context CssBraceBlockFinder adds after an opening brace).
	 */
	public static boolean isEndText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		return (endOffset - offset >= "</style>".length() &&
				   text[offset] == LESS_THAN &&
				   text[offset + 1] == BACK_SLASH &&
				   text[offset + 2] == 's' &&
				   text[offset + 3] == 't' &&
				   text[offset + 4] == 'y' &&
				   text[offset + 5] == 'l' &&
				   text[offset + 6] == 'e' &&				   
				   (paragraphContext.getLastContextOnBrowser() == 76237 || 
				       paragraphContext.getLastContextOnBrowser() == 78243));				   
	}

	@Override
	public int getLanguageType() 
	{
		return 76237;
	}
}
