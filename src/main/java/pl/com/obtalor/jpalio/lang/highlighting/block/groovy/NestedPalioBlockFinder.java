/*
 * Highlights a `$name` reference inside Groovy code or a string as an 8025 block. The name ends at
 * a delimiter, and the rest of the text goes to the finder for what follows, starting at the
 * character that ended the name. 8025 is added to the shared ParagraphContext when the name
 * starts; a delimiter, a quote or the end of the text removes it again. `(` adds a second 8025. A
 * `)` at offset with 8025 as the last context is then treated as the end of that call, and both
 * entries are removed. Comments, brackets and braces hand off to their own finders.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class NestedPalioBlockFinder extends BlockFinder
{
	
	public NestedPalioBlockFinder()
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
		 * Single line comment, or a closing paren continuing a nested palio call
		 */
		if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, offset, length))
		{	
			// A single-line comment at offset is handed whole to the comment finder, and no name
			// is scanned.
			blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
			return blocks;
		}

		else if (text[offset] == ')' &&
			!paragraphContext.getContextType() &&
			paragraphContext.getLastContextOnServer() == 8025)
		{
			// A `)` at offset, with 8025 as the last context and getContextType false, closes a
			// call that follows a name. The paren becomes a one-character 8025 block, and
			// removeContext and removeLastContextFromServer are both called before the scan goes
			// on past it.
			blockStart = offset;
			blockLength = 1;
			
			blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
				
			paragraphContext.removeContext();
			paragraphContext.removeLastContextFromServer();
			paragraphContext.setLastContextType(false);
			
			// The remaining length is computed from start, so the dispatcher's range still ends at
			// offset+length.
			int start = getLastLanguageBlockEndOffset(blocks);

			blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
				                                                       text,
				                                                       start,
				                                                       offset+length-start,
				                                                       objectType));
			
			return blocks;
		}

		int end = offset+length;
		for (int i = offset; i < end; i++)
		{
			if (state == 1 && text[i] == '$')
			{
				// A `$` opens the name with length 1; state -5 marks being inside it, and 8025 is
				// recorded.
				blockStart = i;
				blockLength = 1;
				state = -5;
				paragraphContext.addContext(8025);
				
				paragraphContext.setLastContextType(false);
			}
			else if (state == -5)
			{
			/*
			 * Multiline comment in palio block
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
				         text[i] == ')' ||
				         text[i] == ':' ||
				         text[i] == '$' ||
				         text[i] == '<' ||
				         text[i] == '>' ||
				         text[i] == '\\')
				{
					// Whitespace or a listed delimiter ends the name, e.g. `$abc;` at offset 0
					// gives the block (0,4) and the dispatcher resumes at the `;`. 8025 is removed
					// first because the dispatcher picks its finder from the current context.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					paragraphContext.removeContext();
					
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext,
					                                                         text,
					                                                         i,
					                                                         offset + length - i,
					                                                         objectType));
					
					return blocks;
				}
				else if (text[i] == '(')
				{
					// `(` adds a second 8025 on top of the one from the `$`, and ParenBlockFinder
					// continues from the paren.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					paragraphContext.addContext(8025);
					
					blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return blocks;
				}
				else if (text[i] == '}')
				{
					// `}` ends the name without removing its context, and BraceBlockFinder starts
					// at the brace.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
	
					return blocks;
				}
				else if (text[i] == "\"".charAt(0))
				{
					// A double quote ends the name and removes its context before the dispatcher
					// resumes at the quote; the single-quote case below also calls
					// setLastContextType(false).
					paragraphContext.removeContext();
					
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				else if (text[i] == "\'".charAt(0))
				{
					paragraphContext.removeContext();
					paragraphContext.setLastContextType(false);
					
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				else if (text[i] == '[')
				{
					// `[` and `]` end the name and go to BracketBlockFinder, again without
					// removing the 8025 context.
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				else if (text[i] == ']')
				{
					blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
					blocks.addAll(new BracketBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					
					return blocks;
				}
				else
				{
					// Any other character, including letters, digits and dots, extends the name.
					blockLength++;
				}
			}
		}
		
		// If the text ends inside a name, the name is emitted and its 8025 context is popped.
		if (state == -5)
		{
			blocks.add(new LanguageBlock(blockStart, blockLength, 8025));
			paragraphContext.removeContext();
		}
		return blocks;
	}

}
