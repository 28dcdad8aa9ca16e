/*
 * Scans ordinary CSS and grows one plain block of type 58175. It stops at a comment opener, a
 * quote or a lone dollar sign, emits the plain block so far, and hands the rest of the paragraph
 * to the matching finder. The 58175 context is pushed when the scan starts and is left open, so
 * plain CSS continues in the next call.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.css;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class SimpleCssBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
			int offset, int length, int objectType) {

		int startOffset = offset;
		int blockLength = 0;
		int i;
		int end = offset + length;
		int state = 1;
		LanguageBlockContainer blocks = new LanguageBlockContainer();

		// When 58175 is already the top server context and the context type is false, the state
		// starts as 58175. startOffset then stays at offset and nothing is pushed.
		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 58175) {
			state = 58175;
		}

		for (i = offset; i < end; i++) {
			// On the first character the block starts here. 58175 is pushed only if it isn't
			// already the top server context, which avoids a duplicate entry.
			if (state == 1) {
				startOffset = i;
				state = 58175;
				if (paragraphContext.getLastContextOnServer() != 58175) {
					paragraphContext.addContext(58175);
				}
			}

			if (state != 58175) {
				break;
			}
			else if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i)) {
				// The pending plain block is emitted before the handoff. If the opener is the
				// first character, blockLength is zero and the block is empty.
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end - i)) {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if (CssMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i)) {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new CssMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if (CssSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, end - i)) {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new CssSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if ((text[i] == '$') && ((i + 1) < end) && (text[i + 1] == '$')) {
				blockLength += 2;
				i++;
			}
			else if ((text[i] == '$') && ((i + 1) < end) && (text[i + 1] == '\\')) {
				blockLength += 2;
				i++;
			}
			else if ((text[i] == '$') && ((i + 1) < end) && (text[i + 1] == '/')) {
				blockLength += 2;
				i++;
			}
			else if (text[i] == '$') {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if (text[i] == '\"') {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else if (text[i] == '\'') {
				blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
				blocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, i,
						offset + length - i, objectType));
				return blocks;
			}
			else {
				++blockLength;
			}
		}

		// This is reached when the range ends with no handoff. The whole run from startOffset
		// becomes one block, and 58175 stays on the stack.
		blocks.add(new LanguageBlock(startOffset, blockLength, 58175));
		return blocks;
	}
}
