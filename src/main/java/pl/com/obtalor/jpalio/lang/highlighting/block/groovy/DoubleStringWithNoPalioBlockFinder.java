/*
 * Scans a Groovy double-quoted string as one block of type 14043. The block starts at the opening
 * quote and ends at the closing quote, a Palio comment opener or a "${" interpolation. Each of
 * those emits the string so far and passes the rest of the text to another finder. 14043 is pushed
 * at the opening quote and popped at the closing one, so a string still open at the end of the
 * range continues into the next paragraph.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class DoubleStringWithNoPalioBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
			int offset, int length, int objectType) {

		int startOffset = offset;
		int blockLength = 0;
		int i;
		int end = offset + length;
		int state = 1;

		LanguageBlockContainer blocks = new LanguageBlockContainer();
		// A 14043 on top of the server contexts means the string was opened earlier. If the range
		// then starts with a quote, that quote alone closes the string and the rest is scanned as
		// Groovy.
		if (paragraphContext.getLastContextOnServer() == 14043) {
			state = 14043;
		}
		if (text[offset] == '\"' && state == 14043) {
			startOffset = offset;
			blockLength = 1;
			blocks.add(new LanguageBlock(startOffset, blockLength, 14043));
			paragraphContext.removeContext();
			blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length
					- blockLength, objectType));
			return blocks;
		}

		for (i = offset; i < end; i++) {
			if (state == 1 && text[i] == '\"') {
				startOffset = i;
				blockLength = 1;
				paragraphContext.addContext(14043);
				state = 14043;
			}
			else if (state == 14043) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end)) {
					blocks.add(new LanguageBlock(startOffset, blockLength, 14043));
					blocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset
							+ length - i, objectType));
					return blocks;
				}
				else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end)) {
					blocks.add(new LanguageBlock(startOffset, blockLength, 14043));
					blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset
							+ length - i, objectType));
					return blocks;
				}

				else if (text[i] == '\"') {
					blocks.add(new LanguageBlock(startOffset, ++blockLength, 14043));
					paragraphContext.removeContext();
					i++;
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset
							+ length - i, objectType));
					return blocks;
				}
				else if ((text[i] == '$') && ((i + 1) < end) && (text[i + 1] == '{')) {
					blocks.add(new LanguageBlock(startOffset, blockLength, 14043));
					blocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, text, i,
							offset + length - i, objectType));
					return blocks;
				}
				else if ((text[i] == '\\') && (i + 1 < end)) {
					blockLength += 2;
					i++;
				}
				else if ((text[i] == '^') && ((i + 1) < end) && (text[i + 1] == '\"')) {
					blockLength += 2;
					i++;
				}
				else {
					++blockLength;
				}
			}
		}

		blocks.add(new LanguageBlock(startOffset, blockLength, 14043));
		return blocks;
	}

}
