package pl.com.obtalor.jpalio.lang.highlighting.block.css;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

/**
 * Marks a CSS block comment, carrying it across paragraphs through the paragraph context.
 */
public class CssMultiLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset,
			int length, int objectType) {

		int blockStartOffset = 0;
		int blockLength = 0;
		int i;
		int end = offset + length;
		int state = 1;
		boolean findCommentEnd = false;

		LanguageBlockContainer blocks = new LanguageBlockContainer();

		// Continuing a comment from an earlier paragraph: if this paragraph opens with the closing
		// pair, that pair alone is the comment block, the context is closed and the rest is CSS.
		if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 60181) {
			state = 60181;
			blockStartOffset = offset;

			if (isMultilineCommentEnd(text, offset, length)) {
				blockStartOffset = offset;
				blockLength = 2;
				blocks.add(new LanguageBlock(blockStartOffset, blockLength, 60181));
				paragraphContext.removeContext();
				blocks.addAll(new CssLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 2, length - 2,
						objectType));
				return blocks;
			}
		}

		// State 1 means no comment yet; the first character that does not open one stops the scan.
		for (i = offset; i < end; i++) {
			if (state == 1 && i + 1 < end && isMultilineCommentStart(text, i, end)) {
				blockStartOffset = i;
				blockLength = 2;
				// Skips the second character of the opening pair, already counted in blockLength
				// 2.
				i++;
				state = 60181;
				// Avoids pushing a second comment context when one is already open.
				if (paragraphContext.getLastContextOnBrowser() != 60181) {
					paragraphContext.addContext(60181);
				}
			}
			else if (state == 60181) {
				if (i + 1 < end && isMultilineCommentEnd(text, i, offset + length)) {
					blockLength += 2;
					blocks.add(new LanguageBlock(blockStartOffset, blockLength, 60181));
					blockLength = 0;
					findCommentEnd = true;
					break;
				}
				else {
					++blockLength;
				}
			}
			else {
				break;
			}
		}
		// Always adds a block. After a closing pair was found its length was reset to 0, so this
		// block is empty; otherwise it is the open comment running to the end of the paragraph.
		blocks.add(new LanguageBlock(blockStartOffset, blockLength, 60181));
		// The context is popped only when the comment closed here, so an unclosed comment carries
		// to the next paragraph; the text after the closing pair is scanned as CSS.
		if (findCommentEnd) {
			paragraphContext.removeContext();
			blocks.addAll(new CssLanguageBlockFinder().findBlocks(paragraphContext, text, i + 2, end - i - 2,
					objectType));
		}
		return blocks;
	}

	/**
	 * length2 is the number of characters left from offset; the loop above passes the end index
	 * instead and so first checks that offset + 1 is below it.
	 */
	public static boolean isMultilineCommentStart(final char[] text, int offset, int length2) {
		return length2 >= 2 && text[offset] == '/' && text[offset + 1] == '*';
	}

	public static boolean isMultilineCommentEnd(final char[] text, int offset, int length2) {
		return length2 >= 2 && text[offset] == '*' && text[offset + 1] == '/';
	}

}
