/*
 * Marks a Groovy `//` comment as one 36109 block that runs from offset to the end of the given
 * text. No context is added, so nothing about the comment carries over to later text.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class GroovySingleLineCommentBlockFinder extends BlockFinder
{													   		
	public GroovySingleLineCommentBlockFinder()
	{
	}
	
	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
		                                          char[] text,
		                                          int offset,
		                                          int length,
		                                          int objectType)
	{
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		/*
		 * The comment runs to the end of the given text
		 */
		if (isSingleLineCommentStart(text, offset, length))
		{
			// The whole range becomes the block, e.g. offset 4, length 9 gives (4,9).
			blocks.add(new LanguageBlock(offset,
				                           length,
				                           36109));
			
			return blocks;
		}
	
		
		// With no `//` at offset, the assert fails when assertions are enabled; otherwise the
		// range goes back to GroovyLanguageBlockFinder unchanged.
		assert false : "Shouldn't be here";
		
		blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		
		return blocks;
	}
	
	
	
	/**
	 * True when at least two characters remain from offset and they are `//`.
	 */
	public static boolean isSingleLineCommentStart(char[] text,
		                                             int offset,
		                                             int length)
	{
		if (length >= 2 &&
				text[offset] == '/' &&
				text[offset+1] == '/')
		{
			return true;
		}
		return false;
	}
}
