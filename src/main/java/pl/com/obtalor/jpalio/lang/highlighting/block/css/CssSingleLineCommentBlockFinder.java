/*
 * Marks a CSS single-line comment. When the range starts with two slashes, everything from offset
 * to offset+length becomes one block of type 62187; otherwise the list is empty.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.css;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class CssSingleLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset,
			int length, int objectType) {

		LanguageBlockContainer blocks = new LanguageBlockContainer();
		if (isSinglelineCommentStart(text, offset, length)) {
			blocks.add(new LanguageBlock(offset, length, 62187));
			return blocks;
		}

		return blocks;
	}

	public static boolean isSinglelineCommentStart(final char[] text, int offset, int length2) {
		// length2 is the number of characters available from offset. Checking it first keeps
		// offset + 1 inside the range.
		return length2 >= 2 && text[offset] == '/' && text[offset + 1] == '/';
	}

}
