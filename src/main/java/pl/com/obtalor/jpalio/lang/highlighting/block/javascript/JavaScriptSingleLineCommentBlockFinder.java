/*
 * Marks a paragraph that starts with "//" as one JavaScript single-line comment block covering the
 * whole range. Other text trips an assertion when assertions are enabled and otherwise falls back
 * to JavaScriptLanguageBlockFinder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.javascript;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class JavaScriptSingleLineCommentBlockFinder extends BlockFinder {

	/**
	 * Same value JavaScriptLanguageBlockFinder compares the last context with to route a paragraph
	 * here.
	 */
	private static final int JS_SINGLE_LINE_COMMENT = 40121;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentLanguageBlockId) {
		final LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
		if (isSingleLineCommentStart(paragraph, startOffset, length)) {
			// The block takes the whole range, so the comment ends only where the caller's range
			// ends.
			languageBlocks.add(new LanguageBlock(startOffset, length, JS_SINGLE_LINE_COMMENT));
		} else {
			assert false : "Shouldn't be here";
			languageBlocks.addAll(new JavaScriptLanguageBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentLanguageBlockId));
		}
		return languageBlocks;
	}

	/**
	 * A range shorter than two characters never matches, so a lone "/" returns false.
	 */
	public static boolean isSingleLineCommentStart(final char[] paragraph, final int startOffset, final int length) {
		return length >= 2 && paragraph[startOffset] == '/' && paragraph[startOffset + 1] == '/';
	}
}
