/*
 * Splits a run of text into highlighted blocks for a double-quoted string that may hold embedded
 * constructs, and it can pick up inside such a string when the context carried over is 16049. It
 * grows a single 16049 block one character at a time. At the closing quote, a `$` form, a brace, a
 * paren or a comment opener, it emits the part found so far and hands the rest of the text to
 * another finder, appending that finder's blocks. 16049 is added to the shared ParagraphContext at
 * the opening quote and removed again at the closing quote.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class DoubleStringWithPalioBlockFinder extends BlockFinder
{
	public DoubleStringWithPalioBlockFinder()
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
		// The state takes two values here: 1 before an opening quote and 16049 inside the string,
		// reusing the context value itself.
		int state = 1;
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		
		// Resuming: when the carried-over context is 16049, the scan starts inside the string
		// instead of waiting for an opening quote.
		if (paragraphContext.getLastContextOnServer() == 16049)
			state = 16049;
		
		// A quote as the very first character while resuming closes the string at once, e.g.
		// offset 10, length 5 gives the block (10,1), and the dispatcher gets the text from 11
		// with length 4.
		if (text[offset] == '\"' && state == 16049)
		{
			blockStart = offset;
			blockLength = 1;
			blocks.add(new LanguageBlock(blockStart, blockLength, 16049));

			paragraphContext.removeContext();

			blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - blockLength, objectType));

			return blocks;
		}
		
		int end = offset+length;
		for (int i = offset; i < end; i++)
		{
			if (state == 1 && text[i] == '\"')
			{
				// The opening quote starts the block at i with length 1, and 16049 is recorded in
				// the context; the closing-quote branch removes it.
				blockStart = i;
				blockLength = 1;
				paragraphContext.addContext(16049);
				
				state = 16049;
			}
			else if (state == 16049)
			{
				/*
				 * Multiline comment in double quote
				 */
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end))
				{
					// A comment opener inside the string ends the pending string block, and the
					// comment finder takes everything from i to the end of the text.
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}
				
				/*
				 * Single line comment in double quote
				 */
				if (pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end))
				{
					// Here the pending part is emitted with type 14043 before the single-line
					// comment finder takes the rest from i.
					blocks.add(new LanguageBlock(blockStart, blockLength, 14043));
					blocks.addAll(new pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}

				else if (text[i] == '"')
				{
					// The pre-increment counts the closing quote into the block, so `"ab"` gives
					// length 4; the context is removed, and scanning resumes in the dispatcher one
					// past the quote.
					blocks.add(new LanguageBlock(blockStart, ++blockLength, 16049));
					
					paragraphContext.removeContext();
					
					i++;
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text,i, offset + length - i, objectType));
					return blocks;
				}
				
				else if (text[i] == '$' && i + 1 < end && text[i + 1] == '$')
				{
					// `$$`, `$\` and `$/` are consumed as two-character pairs that stay inside the
					// string block; i++ skips the second character.
					blockLength += 2;
					i++;
				}
				
				else if (text[i] == '$' && i + 1 < end && text[i + 1] == '\\')
				{
					blockLength += 2;
					i++;
				}
				
				else if (text[i] == '$' && i + 1 < end && text[i + 1] == '{')
				{
					// `${` ends the string block, and SuperPalioBlockFinder continues from the
					// `$`.
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}
				
				else if (text[i] == '$' && i + 1 < end && text[i + 1] == '/')
				{
					blockLength += 2;
					i++;
				}

				else if (text[i] == '$')
				{
					// Any other `$` starts a name, and NestedPalioBlockFinder continues from the
					// `$`.
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}
				
				else if (text[i] == '{' && paragraphContext.getForceContextWithNoStrings() == 22067)
				{
					// When getForceContextWithNoStrings returns 22067, braces stay part of the
					// string: `{` adds 52157, and a later `}` removes a context only if
					// getLastContextType is true.
					paragraphContext.addContext(52157);
					blockLength++;
				}

				else if (text[i] == '}' && paragraphContext.getForceContextWithNoStrings() == 22067)
				{
					if (paragraphContext.getLastContextType())
						paragraphContext.removeContext();
					blockLength++;
				}
				
				else if (text[i] == '{')
				{
					// Otherwise `{` adds 52157 and, like `}` below, ends the string block so that
					// BraceBlockFinder handles the brace and everything after it.
					paragraphContext.addContext(52157);
					
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}
				
				else if (text[i] == '}')
				{
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}

				else if (text[i] == '(')
				{
					// Parens likewise end the block, and ParenBlockFinder starts at the paren
					// itself.
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}

				else if (text[i] == ')')
				{
					blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
					blocks.addAll(new ParenBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));

					return blocks;
				}

				else if (text[i] == '\\' && i + 1 < end)
				{
					// A backslash takes the next character with it, so `\"` does not close the
					// string; both characters are counted.
					blockLength += 2;
					i++;
				}

				else if (text[i] == '^' && i + 1 < end && text[i + 1] == "\"".charAt(0))
				{
					// `^"` is also taken as a two-character pair that does not close the string.
					blockLength += 2;
					i++;
				}

				else 
				{
					blockLength++;
				}
			}
		}
		
		// The text ended before a closing quote: the partial block is emitted, and the 16049
		// context added at the opening quote is left in place.
		blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
		return blocks;
	}
}
