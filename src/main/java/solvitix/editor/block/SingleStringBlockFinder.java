/*
 * Scans a single-quoted string, emitting blocks of type 20061 for its text, and hands the rest of
 * the span to another finder as soon as the string closes or something embedded in it begins.
 * Whether the scan starts inside a string is read from the paragraph context. The context also
 * records an open string: 20061 is pushed on the opening quote and popped on the closing one.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class SingleStringBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] line, final int currentPosition,
		final int endPosition, final int defaultContext) {
		// offset and length describe the string block being built; state 1 means before the
		// opening quote, and 20061 means inside the string.
		int offset = currentPosition, length = 0;
		int state = 1;
		final LanguageBlockContainer ret = new LanguageBlockContainer();
		// The browser or server context stack is read depending on the context type, so a string
		// left open on an earlier line is resumed.
		if ((paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 20061) || (!paragraphContext
				.getContextType() && paragraphContext.getLastContextOnServer() == 20061)) {
			state = 20061;
		}
		// A resumed string that starts with a quote closes at once: the quote alone is emitted,
		// the string context is popped, and PreviewContextBlockFinder handles the remaining
		// endPosition - 1 characters.
		if (line[currentPosition] == '\'' && state == 20061) {
			offset = currentPosition;
			length = 1;
			ret.add(new LanguageBlock(offset, length, 20061));
			paragraphContext.removeContext();
			ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, line, currentPosition + 1, endPosition - length,
				defaultContext));
			return ret;
		}
		// n is the absolute end index. Example: currentPosition 0, endPosition 5, line 'ab'c. The
		// quote at 0 opens the string, a and b grow length to 3, and the quote at 3 gives block
		// (0, 4). The one character left, from index 4, goes to PreviewContextBlockFinder.
		// Characters before an opening quote produce no block.
		for (int i = currentPosition, n = currentPosition + endPosition; i < n; i++) {
			if (state == 1 && line[i] == '\'') {
				offset = i;
				length = 1;
				paragraphContext.addContext(20061);
				state = 20061;
			} else if (state == 20061) {
				// A comment start ends the string block here, and the comment finder continues
				// from i with the n - i characters left.
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(line, i, n)) {
					ret.add(new LanguageBlock(offset, length, 20061));
					ret.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, line, i, endPosition
						+ currentPosition - i, defaultContext));
					return ret;
				} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(line, i, n)) {
					ret.add(new LanguageBlock(offset, length, 14043));
					ret.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, line, i, endPosition
						+ currentPosition - i, defaultContext));
					return ret;
				} else if (line[i] == '\'') {
					// con l'apice
					ret.add(new LanguageBlock(offset, ++length, 20061));
					paragraphContext.removeContext();
					// Arguments evaluate left to right, so i is incremented before the remaining
					// count is computed, and the count is n minus the index after the quote.
					ret.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, line, ++i, endPosition + currentPosition
						- i, defaultContext));
					return ret;
				} else if (line[i] == '\\' && i + 1 < n) {
					// escape di carattere
					length += 2;
					// Skips the escaped character so an escaped quote does not close the string; a
					// backslash in the last position falls through and counts as one character.
					i++;
				} else if (line[i] == '$' && i + 1 < n && line[i + 1] == '/') {
					// "$/" is kept as part of the string
					length += 2;
					i++;
				} else if (line[i] == '$' && i + 1 < n && line[i + 1] == '$') {
					// "$$" is kept as part of the string
					length += 2;
					i++;
				} else if (line[i] == '$' && i + 1 < n && line[i + 1] == '\\') {
					// "$\" is kept as part of the string
					length += 2;
					i++;
				} else if (line[i] == '$' && i + 1 < n && line[i + 1] == '{') {
					// SuperPalio entry into a PalioClassic String
					ret.add(new LanguageBlock(offset, length, 20061));
					ret.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, line, i, endPosition + currentPosition - i,
						defaultContext));
					return ret;
				} else if (line[i] == '$') {
					// Palio entry into a PalioClassic String
					ret.add(new LanguageBlock(offset, length, 20061));
					ret.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, line, i, endPosition + currentPosition - i,
						defaultContext));
					return ret;
				} else if (line[i] == '{' && paragraphContext.getForceContextWithNoStrings() == 22067) {
					// inside a regular expression string we have found a brace
					paragraphContext.addContext(52157);
					// With forced context 22067, braces stay inside the string: '{' pushes 52157,
					// and '}' pops only when the last context type is true, so both are counted
					// into the block.
					length++;
				} else if (line[i] == '}' && paragraphContext.getForceContextWithNoStrings() == 22067) {
					// inside a regular expression string we have found the conclusion of an eval
					if (paragraphContext.getLastContextType()) paragraphContext.removeContext();
					length++;
				} else if (line[i] == '{') {
					// Outside that forced context, '{' pushes 52157 before BraceBlockFinder takes
					// over, while '}' below is handed over without a push.
					paragraphContext.addContext(52157);
					ret.add(new LanguageBlock(offset, length, 20061));
					ret.addAll(new BraceBlockFinder().findBlocks(paragraphContext, line, i, endPosition + currentPosition - i,
						defaultContext));
					return ret;
				} else if (line[i] == '}') {
					ret.add(new LanguageBlock(offset, length, 20061));
					ret.addAll(new BraceBlockFinder().findBlocks(paragraphContext, line, i, endPosition + currentPosition - i,
						defaultContext));
					return ret;
				} else if (line[i] == '^' && i + 1 < n && line[i + 1] == '"') {
					// "^\"" is kept as part of the string
					length += 2;
					i++;
				} else {
					length++;
				}
			}
		}
		// Reached when the span ends with the string still open, which leaves 20061 on the stack
		// for the next line. If no opening quote was seen, this is a zero-length block at
		// currentPosition.
		ret.add(new LanguageBlock(offset, length, 20061));
		return ret;
	}
}
