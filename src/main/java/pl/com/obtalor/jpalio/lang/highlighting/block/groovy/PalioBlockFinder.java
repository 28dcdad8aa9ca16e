/*
 * Highlights a `$name` reference in Palio parameters as an 8025 block. It works much like
 * NestedPalioBlockFinder, but adds 8025 to the shared ParagraphContext only when `(` or `[`
 * follows the name, not when the name starts. The name ends at a delimiter, `}`, `(`, `[` or a
 * comment opener, and the matching finder continues from that character. Characters before the
 * first `$` are passed over without a block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class PalioBlockFinder extends BlockFinder
{
	public PalioBlockFinder()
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
		
		// setLastContextType(false) is called once, before any character is examined.
		paragraphContext.setLastContextType(false);
		
		int end = offset+length;
		for (int i = offset; i < end; i++)
		{
			if (state == 1 && text[i] == '$')
			{
				// A `$` opens the name with length 1, and state -5 marks being inside it.
				blockStart = i;
				blockLength = 1;
				state = -5;
			}

			else if (state == -5)
			{
				/*
				 * Multiline comment in palio parameters
				 */
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i))
				{
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				
				else if (Character.isWhitespace(text[i]) ||
				         text[i] == ';' ||
				         text[i] == ',' ||
				         text[i] == '\'' ||
				         text[i] == '<' ||
				         text[i] == '>' ||
				         text[i] == '$' ||
				         text[i] == '\\')
				{
					// Unlike the nested finder, a single quote ends the name here, while `:` does
					// not; `$id,` at offset 2 gives the block (2,3), and the dispatcher resumes at
					// the comma. No context is removed because none was added for the name.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
					                                                         text,
					                                                         i,
					                                                         offset + length - i,
					                                                         objectType));
					
					return blocks;
				}
				else if (text[i] == '}')
				{
					// `}` ends the name, and BraceBlockFinder starts at the brace.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
	
					return blocks;
				}
				else if (text[i] == '(')
				{
					// `(` and `[` emit the name, add 8025, and let ParenBlockFinder or
					// BracketBlockFinder continue from that character.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					paragraphContext.addContext(8025);
					
					blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return blocks;
				}
				else if (text[i] == ')')
				{
					// a closing paren is skipped and not counted into the block
				}
				else if (text[i] == '[')
				{
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					paragraphContext.addContext(8025);
					
					blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				else
				{
					// Any other character extends the name by one.
					blockLength++;
				}
			}
		}
		
		return blocks;
	}
	
}
