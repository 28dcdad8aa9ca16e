package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class GroovyMultiLineCommentBlockFinder extends BlockFinder
{														   		
	public GroovyMultiLineCommentBlockFinder()
	{
	}
	
	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
		                                          char[] text,
		                                          int offset,
		                                          int length,
		                                          int objectType)
	{
		int blockStart = offset;
		int blockLength = 0;
		int state = 1;		
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		
		/*
		 * Start lexer in non-start  mode
		 */
		if (!paragraphContext.getContextType() &&
		    paragraphContext.getLastContextOnServer() == 34103)
		{
			// Continuing a comment from earlier text, the scan starts in the comment state with
			// the block anchored at offset.
			state = 34103;
			
			if (isMultilineCommentEnd(text, offset, length))
			{
				blockLength = 2;
				blocks.add(new LanguageBlock(blockStart, blockLength, 34103));
				paragraphContext.removeContext();
				blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
					                                                       text,
					                                                       offset + blockLength,
					                                                       length - blockLength,
					                                                       objectType));
				return blocks;
			}
		}
		
		int end = offset+length;
		for (int i = offset; i < end; i++)
		{
			if (state == 1 && isMultilineCommentStart(text, i, end))
			{
				blockStart = i;
				blockLength = 2;
				i++;
				state = 34103;
				
				paragraphContext.setLastContextType(false);
				
				// 34103 is added only when it is not already the last context, so it is not
				// recorded twice.
				if (paragraphContext.getLastContextOnServer() != 34103)
					paragraphContext.addContext(34103);

			}
			else if (state == 34103)
			{
				// The third argument is the count of characters left from i, so a lone `*` at the
				// very end does not match.
				if (isMultilineCommentEnd(text, i, end - i))
				{
					blockLength = blockLength + 2;
					
					blocks.add(new LanguageBlock(blockStart, blockLength, 34103));
					paragraphContext.removeContext();
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
						                                                       text,
						                                                       offset + blockLength,
						                                                       length - blockLength,
						                                                       objectType));
					return blocks;
				}
				else
				{
					blockLength++;
				}
			}
		}
		
		// Text ended inside the comment, so the block runs to the end and 34103 stays recorded; if
		// no opener was found, the block is empty and the dispatcher's zero-length filter drops
		// it.
		blocks.add(new LanguageBlock(blockStart, blockLength, 34103));
		return blocks;
	}
	
	
	
	public static boolean isMultilineCommentStart(char[] text,
		                                            int offset,
		                                            int length)
	{
		if (length >= 2 &&
			text[offset] == '/' &&
			text[offset+1] == '*')
		{
			return true;
		}
		return false;
	}
	
	
	public static boolean isMultilineCommentEnd(char[] text,
		                                          int offset,
		                                          int length)
	{
		if (length >= 2 &&
			text[offset] == '*' &&
		    text[offset + 1] == '/')
		{
			return true;
		}
		return false;
	}
}
