/*
 * Chooses the JavaScript block finder for a paragraph from the last context left in the
 * ParagraphContext by earlier paragraphs. An open Palio or JavaScript comment, Palio parameter,
 * nested string or nested Palio context sends the whole range to the matching finder so that
 * construct continues. With none of these, non-empty text goes to SimpleJavaScriptBlockFinder. The
 * collected blocks are then stripped of zero-length entries and sorted before being returned.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.javascript;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.PalioParameterBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class JavaScriptLanguageBlockFinder extends BlockFinder {

	/**
	 * Context codes compared with getLastContext; the JavaScript comment values match the block
	 * types used by the two JavaScript comment finders.
	 */
	private static final int PALIO_MULTI_LINE_COMMENT = 10031;
	private static final int JAVASCRIPT_MULTI_LINE_COMMENT = 38115;
	private static final int JS_SINGLE_LINE_COMMENT = 40121;
	private static final int DOLLAR_PALIO = 26079;
	private static final int NESTED_STRING_WITH_PALIO = 16049;
	private static final int NESTED_SINGLE_STRING = 20061;
	private static final int NESTED_PALIO = 8025;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentBlockType) {
		final LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
		assert paragraphContext != null : "Paragraph context can't be null";
		// Only the most recent context entry decides which finder runs.
		final int context = paragraphContext.getLastContext();

		if (context == PALIO_MULTI_LINE_COMMENT) {
			languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == JAVASCRIPT_MULTI_LINE_COMMENT) {
			languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == JS_SINGLE_LINE_COMMENT) {
			languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == DOLLAR_PALIO) {
			languageBlocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == NESTED_STRING_WITH_PALIO) {
			languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == NESTED_SINGLE_STRING) {
			languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (context == NESTED_PALIO) {
			languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		} else if (length > 0) {
			languageBlocks.addAll(new SimpleJavaScriptBlockFinder().findBlocks(paragraphContext, paragraph, startOffset, length,
					parentBlockType));
		}

		// Removing an element shifts the next one into the current index, so the index is stepped
		// back and the size refreshed; blocks of lengths 3, 0, 0, 5 leave 3 and 5.
		for (int index = 0, collectionSize = languageBlocks.size(); index < collectionSize; index++) {
			if (languageBlocks.get(index).getBlockLenth() == 0) {
				languageBlocks.remove(index);
				collectionSize = languageBlocks.size();
				index--;
			}
		}

		// Puts the blocks gathered from the delegated finders into LanguageBlock's natural order
		// before returning.
		Collections.sort(languageBlocks);
		return languageBlocks;
	}
}
