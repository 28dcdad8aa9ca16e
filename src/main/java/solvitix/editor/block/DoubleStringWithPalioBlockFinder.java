/*
 * Scans a double-quoted string like the 14043 finder, but tags it 16049 and treats "$", braces and
 * parentheses inside it as embedded code. The 16049 context is pushed at the opening quote and
 * popped at the closing one, so an unterminated string continues on the next call. Each hand-off
 * first emits the string block collected so far, then appends the blocks of the finder that takes
 * over at the current character. "${" goes to SuperPalioBlockFinder, any other lone "$" to
 * NestedPalioBlockFinder, braces to BraceBlockFinder and parentheses to ParenBlockFinder.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class DoubleStringWithPalioBlockFinder extends BlockFinder {
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext pcontext, final char[] chars, int offset, final int length,
			final int chunks) {
		int start = offset;
		int counter = 0;
		int state = 1;
		LanguageBlockContainer lbc = new LanguageBlockContainer();
		// true reads the browser stack and false the server stack; a top of 16049 means the range
		// resumes inside a string.
		if (pcontext.getContextType() && pcontext.getLastContextOnBrowser() == 16049
				|| (pcontext.getContextType() == false
						&& pcontext.getLastContextOnServer() == 16049)) {
			state = 16049;
		}

		// A resumed string that begins with a quote is closed by a one-character block, and
		// scanning continues after it.
		if (chars[offset] == '"' && state == 16049) {
			start = offset;
			counter = 1;
			lbc.add(new LanguageBlock(start, counter, 16049));
			pcontext.removeContext();
			lbc.addAll(new PreviewContextBlockFinder().findBlocks(pcontext, chars, offset + 1, length - counter, chunks));
			return lbc;
		}
		int stop = offset + length;
		for (int i = offset; i < stop; i++) {
			if (state == 1 && chars[i] == '"') {
				start = i;
				counter = 1;
				pcontext.addContext(16049);
				state = 16049;
			} else if (state == 16049) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, stop)) {
					lbc.add(new LanguageBlock(start, counter, 16049));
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
					lbc.add(new LanguageBlock(start, counter, 16049));
					pcontext.removeContext();
					lbc.addAll(new PreviewContextBlockFinder().findBlocks(pcontext, chars, i + 1,
							offset + length - i - 1, chunks));
					return lbc;
				} else if (chars[i] == '$' && i + 1 < stop && chars[i + 1] == '$') {
					counter += 2;
					i++;
				} else if (chars[i] == '$' && i + 1 < stop && chars[i + 1] == '\\') {
					counter += 2;
					i++;
				} else if (chars[i] == '$' && i + 1 < stop && chars[i + 1] == '{') {
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(
							new SuperPalioBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '$' && i + 1 < stop && chars[i + 1] == '/') {
					counter += 2;
					i++;
				} else if (chars[i] == '$') {
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(
							new NestedPalioBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '{' && pcontext.getForceContextWithNoStrings() == 22067) {
					pcontext.addContext(52157);
					counter++;
				} else if (chars[i] == '}' && pcontext.getForceContextWithNoStrings() == 22067) {
					if (pcontext.getLastContextType()) {
						pcontext.removeContext();
					}
					counter++;
				} else if (chars[i] == '{') {
					pcontext.addContext(52157);
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(new BraceBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '}') {
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(new BraceBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '(') {
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(new ParenBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == ')') {
					lbc.add(new LanguageBlock(start, counter, 16049));
					lbc.addAll(new ParenBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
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
		// When the range ends inside the string, the partial block is emitted and 16049 stays
		// pushed.
		lbc.add(new LanguageBlock(start, counter, 16049));
		return lbc;
	}
}
