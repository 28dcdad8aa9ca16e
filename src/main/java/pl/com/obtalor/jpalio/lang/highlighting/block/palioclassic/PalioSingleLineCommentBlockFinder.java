/*
 * Marks a Palio single-line comment starting with "$//" as one block of type 12037 covering the
 * whole span from offset to its end, so everything after the marker in the paragraph counts as
 * comment.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class PalioSingleLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset, final int length, final int objectType) {
		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		if (isSingleLineCommentStart(chars, offset, length)) {
			languageBlocks.add(new LanguageBlock(offset, length, 12037));
		} else {
			assert false : "Shouldn't be here";
			languageBlocks.addAll(new HtmlLanguageBlockFinder().findBlocks(paragraphContext, chars, offset, length, objectType));
		}

		return languageBlocks;
	}

	/**
	 * Matches "$//" at offset with at least three characters left; JavaScriptBlockFinder runs this
	 * test before its own comment and '/' checks.
	 */
	public static boolean isSingleLineCommentStart(final char[] chars, final int offset, final int length) {
		return length >= 3 && chars[offset] == '$' && chars[offset + 1] == '/' && chars[offset + 2] == '/';
	}
}
