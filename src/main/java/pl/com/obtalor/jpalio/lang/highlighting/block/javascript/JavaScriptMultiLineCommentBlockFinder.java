package pl.com.obtalor.jpalio.lang.highlighting.block.javascript;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;

public class JavaScriptMultiLineCommentBlockFinder extends BlockFinder {

	private static final int SEARCH_OFFSET_MULTILINE_START = 1;
	private static final int JAVASCRIPT_MULTI_LINE_COMMENT = 38115;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentLanguageBlockId) {
		int blockStartOffset = 0, blockLength = 0, blockState = SEARCH_OFFSET_MULTILINE_START;
		final LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		// A true context type with this comment as the last browser context means an earlier
		// paragraph ended inside the comment.
		if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == JAVASCRIPT_MULTI_LINE_COMMENT) {
			blockState = JAVASCRIPT_MULTI_LINE_COMMENT;
			blockStartOffset = startOffset;
			if (isMultilineCommentEnd(paragraph, startOffset, length)) {
				blockStartOffset = startOffset;
				blockLength = 2;
				languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT_MULTI_LINE_COMMENT));
				paragraphContext.removeContext();

				languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, paragraph, startOffset + blockLength,
						length - blockLength, parentLanguageBlockId));
				return languageBlocks;
			}
		}

		final int endOffset = startOffset + length;
		for (int offset = startOffset; offset < endOffset; offset++) {
			if (blockState == SEARCH_OFFSET_MULTILINE_START && isMultilineCommentStart(paragraph, offset, endOffset)) {
				blockStartOffset = offset;
				blockLength = 2;
				offset += 1;
				paragraphContext.setLastContextType(true);
				blockState = JAVASCRIPT_MULTI_LINE_COMMENT;
				// Prevents a duplicate entry when the context already ends with this comment.
				if (paragraphContext.getLastContextOnBrowser() != JAVASCRIPT_MULTI_LINE_COMMENT) {
					paragraphContext.addContext(JAVASCRIPT_MULTI_LINE_COMMENT);
				}
			} else if (blockState == JAVASCRIPT_MULTI_LINE_COMMENT) {
				if (isMultilineCommentEnd(paragraph, offset, endOffset)) {
					blockLength += 2;
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT_MULTI_LINE_COMMENT));
					paragraphContext.removeContext();

					blockStartOffset = getLastLanguageBlockEndOffset(languageBlocks);
					languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, paragraph, blockStartOffset, length
							+ startOffset - blockStartOffset, parentLanguageBlockId));
					return languageBlocks;
				} else {
					blockLength += 1;
				}
			}
		}

		// Unclosed comment: the block covers its start to the range end, and the context entry
		// remains so the next paragraph resumes inside the comment.
		languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, JAVASCRIPT_MULTI_LINE_COMMENT));
		return languageBlocks;
	}

	public static boolean isMultilineCommentStart(final char[] paragraph, final int startOffset, final int length) {
		return length >= 2 && paragraph[startOffset] == '/' && paragraph[startOffset + 1] == '*';
	}

	public static boolean isMultilineCommentEnd(final char[] paragraph, final int startOffset, final int length) {
		return length >= 2 && paragraph[startOffset] == '*' && paragraph[startOffset + 1] == '/';
	}
}
