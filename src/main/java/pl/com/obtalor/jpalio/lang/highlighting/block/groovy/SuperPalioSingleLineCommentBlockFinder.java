/*
 * Marks a paragraph that starts with "//" as one comment block covering the whole requested range.
 * Text that does not start with "//" trips an assertion when assertions are enabled; otherwise it
 * is handed to SuperPalioBlockFinder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class SuperPalioSingleLineCommentBlockFinder extends BlockFinder {

	/**
	 * Block type stored on the single block this finder produces.
	 */
	private static final int SUPER_PALIO_SINGLE_LINE_COMMENT = 50151;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentBlockType) {
		final LanguageBlockContainer result = new LanguageBlockContainer();
		// The comment block runs from startOffset to the end of the range, so callers are expected
		// to pass a range that begins exactly at the "//".
		if (isSingleLineCommentStart(paragraph, startOffset, length)) {
			result.add(new LanguageBlock(startOffset, length, SUPER_PALIO_SINGLE_LINE_COMMENT));
		} else {
			assert false : "Shouldn't be here";
			result.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length, parentBlockType));
		}
		return result;
	}

	/**
	 * Needs at least two characters so the second index stays in range; a one-character range or
	 * "/x" returns false.
	 */
	public static boolean isSingleLineCommentStart(final char[] paragraph, final int startOffset, final int length) {
		return length >= 2 && paragraph[startOffset] == '/' && paragraph[startOffset + 1] == '/';
	}
}
