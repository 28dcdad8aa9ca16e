package pl.com.obtalor.jpalio.lang.highlighting.block.javascript;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.RegexBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioSingleLineCommentBlockFinder;

/**
 * Scans plain JavaScript until the first embedded construct, emits the code before it, then hands
 * the rest to that construct's finder.
 */
public class SimpleJavaScriptBlockFinder extends BlockFinder {

	private static final int SEARCH_FOR_NEXT_LANGUAGE_BLOCK = 1;
	private static final int JAVASCRIPT = 30091;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentLanguageBlockId) {
		int blockStartOffset = startOffset, blockLength = 0, blockState = SEARCH_FOR_NEXT_LANGUAGE_BLOCK;
		final LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		// Continuing server-side JavaScript from an earlier paragraph skips the search state so
		// the context is not pushed again.
		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == JAVASCRIPT) {
			blockState = JAVASCRIPT;
		}

		final int endOffset = startOffset + length;
		for (int offset = startOffset; offset < endOffset; offset++) {
			if (blockState == SEARCH_FOR_NEXT_LANGUAGE_BLOCK) {
				blockStartOffset = offset;
				blockState = JAVASCRIPT;
				if (paragraphContext.getLastContextOnServer() != JAVASCRIPT) {
					paragraphContext.addContext(JAVASCRIPT);
				}
			}

			// Palio comment checks come before the JavaScript ones, so a sequence both languages
			// could claim goes to the Palio finder first.
			if (blockState == JAVASCRIPT) {
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(paragraph, offset, endOffset - offset)) {
					// The code before a construct is emitted even at length zero; the dispatcher
					// later discards empty blocks.
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, offset, startOffset
							+ length - offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(paragraph, offset, endOffset - offset)) {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, offset, startOffset
							+ length - offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(paragraph, offset, endOffset - offset)) {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, offset,
							startOffset + length - offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(paragraph, offset, endOffset - offset)) {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, paragraph, offset,
							startOffset + length - offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (paragraph[offset] == '$' && offset + 1 < endOffset && paragraph[offset + 1] == '$') {
					blockLength += 2;
					offset += 1;
				} else if (paragraph[offset] == '$' && offset + 1 < endOffset && paragraph[offset + 1] == '\\') {
					blockLength += 2;
					offset += 1;
				} else if (paragraph[offset] == '\\' && offset + 1 < endOffset) {
					blockLength += 2;
					offset += 1;
				} else if (paragraph[offset] == '/' && startOffset < offset - 1 && Character.isDigit(paragraph[offset - 1])) {
					blockLength += 1;
				} else if (paragraph[offset] == '/' && offset + 1 < endOffset && paragraph[offset + 1] != ' ') {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new RegexBlockFinder().findBlocks(paragraphContext, paragraph, offset, startOffset + length
							- offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (paragraph[offset] == '$') {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, paragraph, offset, startOffset + length
							- offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (paragraph[offset] == '"') {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, paragraph, offset,
							startOffset + length - offset, parentLanguageBlockId));
					return languageBlocks;
				} else if (paragraph[offset] == '\'') {
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
					languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, paragraph, offset, startOffset + length
							- offset, parentLanguageBlockId));
					return languageBlocks;
				} else {
					blockLength += 1;
				}
			}
		}

		// With no construct found, the whole rest of the segment is one JavaScript block.
		languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT));
		return languageBlocks;
	}
}
