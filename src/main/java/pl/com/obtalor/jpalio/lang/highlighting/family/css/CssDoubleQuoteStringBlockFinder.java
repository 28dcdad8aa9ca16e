/*
 * Scans a double-quoted CSS string. A call that starts on a double quote while 82255 is already
 * the last context closes the string at once. Otherwise it adds 82255 and walks the range,
 * skipping escapes two characters at a time and handing over to any other finder the family
 * reports. The string ends at the next double quote after startOffset; if the range ends first,
 * 82255 stays in place for a later call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.css;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class CssDoubleQuoteStringBlockFinder extends BlockFinder
{
	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int startOffset, int endOffset, SyntaxDocument document) 
	{
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;
		
		// Covers a call that begins on the closing quote while the string context from an earlier
		// call is still open; it consumes just that one character.
		if (text[startOffset] == DOUBLE_QUOTE &&
		    paragraphContext.getLastContextOnBrowser() == 82255)
		{
			paragraphContext.removeContext();
			return new BlockFinderResult(startOffset + 1, null);
		}
		
		paragraphContext.addBrowserContext(82255);
		
		for (int offset = startOffset;offset < endOffset;offset++)
		{
			BlockFinder suggestedBlockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, offset, endOffset);
			
			// In context 82255 the family offers this same finder again at every double quote, so
			// that answer is ignored and not treated as a hand-over.
			if (suggestedBlockFinder != null && !(suggestedBlockFinder instanceof CssDoubleQuoteStringBlockFinder))
			{
				return new BlockFinderResult(startOffset + blockLength, suggestedBlockFinder);
			}
			else if (isStringEscapeCharacters(text, offset, endOffset))
			{
				// skip the escape sequence together with the escaped character
				blockLength += 2;
				offset++;
				continue;
			}
				
			// The offset check stops the opening quote at startOffset from closing the string it
			// has just opened.
			if (offset != startOffset && isEndText(text, offset, endOffset, paragraphContext))
			{
				paragraphContext.removeContext();
				offset++;
				// Returns one past the closing quote; e.g. startOffset 10 with the quote at 15
				// returns 16.
				return new BlockFinderResult(offset, null);
			}
			
			blockLength++;
		}
		
		return new BlockFinderResult(startOffset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		return ((text[offset] == DOUBLE_QUOTE) && 
					(paragraphContext.getLastContextOnBrowser() == 76237 ||
					 paragraphContext.getLastContextOnBrowser() == 78243 ||
					 paragraphContext.getLastContextOnBrowser() == 82255));
	}

	public static boolean isEndText(char[] text, int offset, int endOffset, ParagraphContext paragraphContext)
	{
		if ((text[offset] == SLASH) && (endOffset >= 2)) return false;
		else if ((text[offset] == CARET) && (offset + 1 < endOffset) && (text[offset + 1] == DOUBLE_QUOTE)) return false;
		
		return (text[offset] == DOUBLE_QUOTE);
	}
	
	/**
	 * Reports an escape at a SLASH character, or at a CARET followed by a double quote. isEndText
	 * uses the same two tests to refuse to end the string at those positions.
	 */
	public static boolean isStringEscapeCharacters(char[] text, int offset, int endOffset)
	{
		if ((text[offset] == SLASH) && (endOffset >= 2)) return true;
		else if ((text[offset] == CARET) && (offset + 1 < endOffset) && (text[offset + 1] == DOUBLE_QUOTE)) return true;
		
		return false;
	}
	
	@Override
	public int getLanguageType() 
	{
		return 82255;
	}
}
