/*
 * Finds a Groovy triple-quoted string in a paragraph and keeps it open across paragraphs through
 * the shared ParagraphContext. If the context shows a triple string left open by an earlier
 * paragraph, the scan starts inside the string; otherwise it looks for an opening """ and pushes
 * the triple-string context. On the closing """ the context is popped and the rest of the
 * paragraph goes to GroovyLanguageBlockFinder. With no close, the block runs to the range end and
 * the context stays for the next paragraph.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class TripleStringBlockFinder extends BlockFinder {

	/**
	 * Scanner state before any opening quotes are seen; the in-string state reuses the
	 * TRIPLE_STRING value.
	 */
	private static final int SEARCH_OFFSET_TRIPLE_STRING_START = 1;
	private static final int TRIPLE_STRING = 66199;

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] paragraph, final int startOffset,
			final int length, final int parentBlockType) {
		int blockStartOffset = 0, blockLength = 0, blockState = SEARCH_OFFSET_TRIPLE_STRING_START;
		final LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		// A false context type with a triple string as the last server context means an earlier
		// paragraph ended inside the string.
		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == TRIPLE_STRING) {
			blockState = TRIPLE_STRING;
			blockStartOffset = startOffset;

			// When the paragraph opens with the closing quotes, only those three characters are
			// emitted and the context is cleared before the remainder is handed on.
			if (isTripleStringEnd(paragraph, startOffset, length)) {
				blockStartOffset = startOffset;
				blockLength = 3;
				languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, TRIPLE_STRING));
				paragraphContext.removeContext();

				languageBlocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, paragraph, startOffset + blockLength,
						length - blockLength, parentBlockType));
				return languageBlocks;
			}
		}

		final int endOffset = startOffset + length;
		for (int offset = startOffset; offset < endOffset; offset++) {
			if (blockState == SEARCH_OFFSET_TRIPLE_STRING_START && isTripleStringStart(paragraph, offset, endOffset)) {
				blockStartOffset = offset;
				blockLength = 3;
				// Skips the other two quotes, so with the loop increment the scan resumes just
				// after the opening """.
				offset += 2;
				blockState = TRIPLE_STRING;
				paragraphContext.setLastContextType(false);
				// Avoids pushing a second triple-string entry when the context already ends with
				// one.
				if (paragraphContext.getLastContextOnServer() != TRIPLE_STRING) {
					paragraphContext.addContext(TRIPLE_STRING);
				}
			} else if (blockState == TRIPLE_STRING) {
				if (isTripleStringEnd(paragraph, offset, endOffset)) {
					blockLength += 3;
					languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, TRIPLE_STRING));
					paragraphContext.removeContext();

					// The remainder starts right after the closing quotes; a block at 4 with
					// length 9 restarts the scan at 13.
					blockStartOffset = getLastLanguageBlockEndOffset(languageBlocks);
					languageBlocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, paragraph, blockStartOffset, length
							+ startOffset - blockStartOffset, parentBlockType));
					return languageBlocks;
				} else {
					// Every character inside the string adds one, so the block grows up to the
					// closing quotes.
					blockLength += 1;
				}
			}
		}

		// Reached when the string does not close in this range; the pushed context stays, so the
		// next paragraph resumes inside the string.
		languageBlocks.add(new LanguageBlock(blockStartOffset, blockLength, TRIPLE_STRING));
		return languageBlocks;
	}

	public static boolean isTripleStringStart(final char[] paragraph, final int startOffset, final int length) {
		return (length >= 3 && paragraph[startOffset] == '"' && paragraph[startOffset + 1] == '"' && paragraph[startOffset + 2] == '"');
	}

	/**
	 * Identical to the start check, since Groovy opens and closes these strings with the same
	 * three quotes.
	 */
	public static boolean isTripleStringEnd(final char[] paragraph, final int startOffset, final int length) {
		return (length >= 3 && paragraph[startOffset] == '"' && paragraph[startOffset + 1] == '"' && paragraph[startOffset + 2] == '"');
	}

}
