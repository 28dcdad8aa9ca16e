package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;

public class PalioMultiLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset,
		final int length, final int objectType) {
		int startOffset = 0;
		int blockLength = 0;
		// 1: outside of a comment, 10031: inside a Palio multi-line comment
		int firstObjectType = 1;
		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 10031) {
			firstObjectType = 10031;
			startOffset = offset;
			if (isMultilineCommentEnd(chars, offset, length)) {
				startOffset = offset;
				blockLength = 3;
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 10031));
				paragraphContext.removeContext();
				PreviewContextBlockFinder.findNextBlocks(paragraphContext, chars, offset + blockLength, length - blockLength, objectType, languageBlocks);
				return languageBlocks;
			}
		}
		final int endOffset = offset + length;
		for (int i = offset; i < endOffset; ++i) {
			switch (firstObjectType) {
				case 1:
					if (isMultilineCommentStart(chars, i, endOffset)) {
						startOffset = i;
						blockLength = 3;
						i += 2; // "-1" because we are going to i++ in loop
						firstObjectType = 10031;
						paragraphContext.setLastContextType(false);
						if (paragraphContext.getLastContextOnServer() != 10031) {
							paragraphContext.addContext(10031);
						}
					}
					break;
				case 10031:
					if (isMultilineCommentEnd(chars, i, endOffset - i)) {
						blockLength += 3;
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 10031));
						paragraphContext.removeContext();
						paragraphContext.setLastContextType(paragraphContext.getSuperPalioCommentContextTypeInPalioObject());
						i = getLastLanguageBlockEndOffset(languageBlocks);
						languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, chars, i, length +
							offset - i, objectType));
						return languageBlocks;
					}
					blockLength++;
					break;
			}
		}

		// When neither a resumed comment nor an opening marker was found, this adds a block at
		// index 0 with length 0.
		languageBlocks.add(new LanguageBlock(startOffset, blockLength, 10031));
		return languageBlocks;
	}

	/**
	 * length is the number of characters left from offset; a caller that passes its end index
	 * instead tests only that it is at least 3.
	 */
	public static boolean isMultilineCommentStart(final char[] chars, final int offset, final int length) {
		return length >= 3 && chars[offset] == '$' && chars[offset + 1] == '/' && chars[offset + 2] == '*';
	}

	public static boolean isMultilineCommentEnd(final char[] chars, final int offset, final int length) {
		return length >= 3 && chars[offset] == '$' && chars[offset + 1] == '*' && chars[offset + 2] == '/';
	}
}
