/*
 * Records a "$"-started name as an 8025 block and hands the rest of the range to the finder
 * matching the delimiter that ends it. Unlike the nested finder, it pushes no context for the name
 * itself.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class PalioBlockFinder extends BlockFinder {
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext pcontext, final char[] chars, final int offset, final int length,
			final int chunks) {
		int start = 0;
		int counter = 0;
		int state = 1;
		LanguageBlockContainer lbc = new LanguageBlockContainer();

		// The server side is set before scanning, even when the range holds no "$".
		pcontext.setLastContextType(false);
		int stop = offset + length;
		for (int i = offset; i < stop; i++) {
			if (state == 1 && chars[i] == '$') {
				start = i;
				counter = 1;
				state = -5;
			} else if (state == -5) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, stop)) {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (Character.isWhitespace(chars[i]) || chars[i] == ';' || chars[i] == ','
						|| chars[i] == '\'' || chars[i] == '<' || chars[i] == '>' || chars[i] == '$' || chars[i] == '\\') {
					// The delimiter is left for PreviewContextBlockFinder; nothing is popped
					// because nothing was pushed, and ")" is not a delimiter here.
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new PreviewContextBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '}') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new BraceBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '(') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					pcontext.addContext(8025);
					lbc.addAll(new ParenBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '[') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					pcontext.addContext(8025);
					lbc.addAll(new BracketBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] != ')') {
					// a closing parenthesis is skipped without extending the block
					counter++;
				}
			}
		}
		// A name that runs to the end of the range produces no block.
		return lbc;
	}
}
