/*
 * Finds a double-quoted string in a character range, records it as a block tagged 14043 and hands
 * the rest of the range to another finder. The opening quote pushes 14043 onto the paragraph
 * context and the closing quote pops it, so a string still open at the end of one call is resumed
 * on the next. Inside the string, a comment start or "${" ends the string block, and the remaining
 * range goes to the comment finder or SuperPalioBlockFinder.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class DoubleStringWithNoPalioBlockFinder extends BlockFinder {
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext pcontext, final char[] chars, int offset, final int length,
			final int chunks) {
		int start = offset;
		int counter = 0;
		int state = 1;
		LanguageBlockContainer lbc = new LanguageBlockContainer();
		// getContextType() picks the stack: true reads the browser side and false the server side;
		// a top of 14043 means the range starts inside an open string.
		if (pcontext.getContextType() && pcontext.getLastContextOnBrowser() == 14043
				|| (pcontext.getContextType() == false
						&& pcontext.getLastContextOnServer() == 14043)) {
			state = 14043;
		}

		// A resumed string that begins with a quote closes at once: a one-character block, a pop,
		// and the rest from offset + 1 goes on.
		if (chars[offset] == '"' && state == 14043) {
			start = offset;
			counter = 1;
			lbc.add(new LanguageBlock(start, counter, 14043));
			pcontext.removeContext();
			lbc.addAll(new PreviewContextBlockFinder().findBlocks(pcontext, chars, offset + 1, length - counter, chunks));
			return lbc;
		}
		int stop = offset + length;
		for (int i = offset; i < stop; i++) {
			// Text before the opening quote is skipped and not counted, so the block starts at the
			// quote.
			if (state == 1 && chars[i] == '"') {
				start = i;
				counter = 1;
				pcontext.addContext(14043);
				state = 14043;
			} else if (state == 14043) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, stop)) {
					lbc.add(new LanguageBlock(start, counter, 14043));
					lbc.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(pcontext, chars, i,
							offset + length - i, chunks));
					return lbc;
				} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, i, stop)) {
					lbc.add(new LanguageBlock(start, counter, 14043));
					lbc.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(pcontext, chars, i,
							offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '"') {
					counter += 1;
					lbc.add(new LanguageBlock(start, counter, 14043));
					pcontext.removeContext();
					lbc.addAll(new PreviewContextBlockFinder().findBlocks(pcontext, chars, i + 1,
							offset + length - i - 1, chunks));
					return lbc;
				} else if (chars[i] == '$' && i + 1 < stop && chars[i + 1] == '{') {
					lbc.add(new LanguageBlock(start, counter, 14043));
					lbc.addAll(
							new SuperPalioBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '{' && pcontext.getForceContextWithNoStrings() == 22067) {
					pcontext.addContext(52157);
					counter++;
				} else if (chars[i] == '}' && pcontext.getForceContextWithNoStrings() == 22067) {
					pcontext.removeContext();
					counter++;
				} else if (chars[i] == '\\' && i + 1 < stop) {
					counter += 2;
					i++;
				} else if (chars[i] == '^' && i + 1 < stop && chars[i + 1] == '"') {
					counter += 2;
					i++;
				} else {
					counter++;
				}
			}
		}
		// If the range ends inside the string, the partial block is kept and 14043 stays pushed;
		// with no quote at all this is a zero-length block at offset.
		lbc.add(new LanguageBlock(start, counter, 14043));
		return lbc;
	}
}
