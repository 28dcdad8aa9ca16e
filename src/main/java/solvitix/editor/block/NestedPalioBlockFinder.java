/*
 * Recognises a "$" followed by a run of name characters inside other constructs and records it as
 * a block tagged 8025. At the "$" it pushes 8025 and marks the server side as last. It then counts
 * characters until a delimiter. Each delimiter decides whether 8025 is popped, which side becomes
 * last (through ParagraphContext queries), and which finder continues from that delimiter. A
 * leading ")" while the server top is 8025 closes a call opened earlier and continues as HTML.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.palioclassic.HtmlLanguageBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

public class NestedPalioBlockFinder extends BlockFinder {
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext pcontext, final char[] chars, final int offset, final int length,
			final int chunks) {
		int start = 0;
		int counter = 0;
		int state = 1;
		LanguageBlockContainer lbc = new LanguageBlockContainer();
		// A single-line comment at offset skips all scanning, and the whole range goes to the
		// comment finder.
		if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, offset, length)) {
			lbc.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(pcontext, chars, offset, length, chunks));
			return lbc;
		}
		// ")" closing a call is a one-character block; it pops both the context and the server
		// stack, and restores the side from isBrowserContextAfterBraceClose().
		if (chars[offset] == ')' && pcontext.getContextType() == false
				&& pcontext.getLastContextOnServer() == 8025) {
			start = offset;
			counter = 1;
			lbc.add(new LanguageBlock(start, counter, 8025));
			pcontext.removeContext();
			pcontext.removeLastContextFromServer();
			pcontext.setLastContextType(pcontext.isBrowserContextAfterBraceClose());
			int blockEnd = getLastLanguageBlockEndOffset(lbc);
			lbc.addAll(
					new HtmlLanguageBlockFinder().findBlocks(pcontext, chars, blockEnd, offset + length - blockEnd, chunks));
			return lbc;
		}
		int stop = offset + length;
		for (int i = offset; i < stop; i++) {
			// The "$" is counted, so "$x " at offset 0 gives a block of start 0 and length 2, and
			// the scan resumes at the space.
			if (state == 1 && chars[i] == '$') {
				start = i;
				counter = 1;
				state = -5;
				pcontext.addContext(8025);
				pcontext.setLastContextType(false);
			} else if (state == -5) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, stop)) {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(pcontext, chars, i,
							offset + length - i, chunks));
					return lbc;
				} else if (Character.isWhitespace(chars[i]) || chars[i] == ';' || chars[i] == ','
						|| chars[i] == ')' || chars[i] == ':' || chars[i] == '$' || chars[i] == '<'
						|| chars[i] == '>' || chars[i] == '\\') {
					// The delimiter is not consumed: 8025 is popped, the side comes from
					// isBrowserContextAfterSemicolon(), and PreviewContextBlockFinder rescans from
					// the delimiter.
					lbc.add(new LanguageBlock(start, counter, 8025));
					pcontext.removeContext();
					pcontext.setLastContextType(pcontext.isBrowserContextAfterSemicolon());
					lbc.addAll(
							new PreviewContextBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '(') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					pcontext.addContext(8025);
					lbc.addAll(new ParenBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '}') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new BraceBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '"') {
					pcontext.removeContext();
					lbc.add(new LanguageBlock(start, counter, 8025));
					pcontext.setLastContextType(pcontext.isBrowserContextAfterDoubleQuoteClose());
					lbc.addAll(
							new PreviewContextBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '\'') {
					pcontext.removeContext();
					pcontext.setLastContextType(true);
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(
							new PreviewContextBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == '[') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new BracketBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else if (chars[i] == ']') {
					lbc.add(new LanguageBlock(start, counter, 8025));
					lbc.addAll(new BracketBlockFinder().findBlocks(pcontext, chars, i, offset + length - i, chunks));
					return lbc;
				} else {
					counter++;
				}
			}
		}
		// If the range ends inside the name, no block is added for it and 8025 remains pushed.
		return lbc;
	}
}
