package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class PalioMultiLineCommentBlockFinder extends BlockFinder
{
	public PalioMultiLineCommentBlockFinder()
	{
	}
	
	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
		                                          char[] text,
		                                          int offset,
		                                          int length,
		                                          int objectType)
	{
		int blockStart = 0;
		int blockLength = 0;
		
		int state = 1;
		
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		
		/*
		 * Start lexer in non-start  mode
		 */
		if (!paragraphContext.getContextType() &&
			paragraphContext.getLastContextOnServer() == 10031)
		{
			// Continuing a comment from earlier text, the block is anchored at offset and the scan
			// starts in the comment state.
			state = 10031;
			blockStart = offset;
			
			if (isMultilineCommentEnd(text, offset, length))
			{
				blockStart = offset;
				blockLength = 3;
				blocks.add(new LanguageBlock(blockStart, blockLength, 10031));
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
			if (state == 1 && isMultilineCommentStart(text, i, end - i))
			{
				blockStart = i;
				blockLength = 3;
				i += 2;
				state = 10031;
				
				paragraphContext.setLastContextType(false);
				
				// 10031 is not added again when it is already the last context.
				if (paragraphContext.getLastContextOnServer() != 10031)
				{
					paragraphContext.addContext(10031);
				}
			}
			else if (state == 10031)
			{
				// The third argument is the count left from i, so a `$*` at the very end does not
				// match.
				if (isMultilineCommentEnd(text, i, end - i))
				{
					blockLength = blockLength + 3;
					blocks.add(new LanguageBlock(blockStart, blockLength, 10031));
					paragraphContext.removeContext();
					
					// blockStart is reused as the start for the dispatcher, and length + offset -
					// blockStart keeps its range ending where the given text ends.
					blockStart = getLastLanguageBlockEndOffset(blocks);

					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
						                                                       text,
						                                                       blockStart,
						                                                       length + offset - blockStart,
						                                                       objectType));
					return blocks;
				}
				
				else
				{
					blockLength++;
				}
			}
		}
		
		// Text ended inside the comment, so the block runs to the end and 10031 stays recorded;
		// with no opener, this block has length 0 and the dispatcher's filter drops it.
		blocks.add(new LanguageBlock(blockStart, blockLength, 10031));
		return blocks;
	}
	
	
	
	public static boolean isMultilineCommentStart(char[] text,
		                                            int offset,
		                                            int length)
	{
		// Needs three characters; the third argument is the count of characters remaining from
		// offset.
		if (length >= 3 && 
		    text[offset] == '$' &&
			text[offset+1] == '/' &&
			text[offset+2] == '*')
		{
			return true;
		}
		return false;
	}
	
	
	public static boolean isMultilineCommentEnd(char[] text,
		                                          int offset,
		                                          int length)
	{
		if (length >= 3 &&
			text[offset] == '$' &&
		    text[offset + 1] == '*' &&
		    text[offset + 2] == '/')
		{
			return true;
		}
		return false;
	}
}
