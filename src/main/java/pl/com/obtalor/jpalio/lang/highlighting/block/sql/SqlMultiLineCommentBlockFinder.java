/*
 * Highlights SQL comments that open with slash-star and close with star-slash, as blocks of type
 * 44133 that may span several calls. Opening a comment sets the last context type to false and
 * adds 44133. Closing it removes the context and passes the rest back to SqlLanguageBlockFinder.
 * If the range ends inside the comment, the block runs to the end and the context remains, so the
 * next range resumes here.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.sql;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

/**
 * Szuka bloków komentarzy wieloliniowych Sql<br>
 * 
 */
public class SqlMultiLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		int startBlockOffset = offset;
		int blockLength = 0;
		int blockState = 1;
		LanguageBlockContainer sqlComments = new LanguageBlockContainer();
		// A comment left open by an earlier range: if the range begins with the closer, only those
		// two characters form the block.
		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 44133) {
			blockState = 44133;
			// Here, as in the loop, the third argument is the end index.
			if (isMultilineCommentEnd(text, offset, offset + length)) {
				blockLength = 2;
				sqlComments.add(new LanguageBlock(startBlockOffset, blockLength, 44133));
				paragraphContext.removeContext();
				// Szukaj kolejnych typow
				sqlComments.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, offset + blockLength, length - blockLength, objectType));
				return sqlComments;
			}
		}
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			if (blockState == 1) {
				if (isMultilineCommentStart(text, i, end)) {
					startBlockOffset = i;
					blockLength = 2;
					// Skips the star so it cannot also be read as the first character of a closer;
					// the length already counts both opener characters.
					i++;
					blockState = 44133;
					paragraphContext.setLastContextType(false);
					if (paragraphContext.getLastContextOnServer() != 44133) {
						paragraphContext.addContext(44133);
					}
				}
			} else if (blockState == 44133) {
				if (isMultilineCommentEnd(text, i, end)) {
					blockLength++;
					blockLength++;
					sqlComments.add(new LanguageBlock(startBlockOffset, blockLength, 44133));
					paragraphContext.removeContext();
					// Szukaj kolejnych typow
					sqlComments.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, offset + blockLength, length - blockLength, objectType));
					return sqlComments;
				} else {
					blockLength++;
				}
			}
		}
		sqlComments.add(new LanguageBlock(startBlockOffset, blockLength, 44133));
		return sqlComments;
	}

	public static boolean isMultilineCommentStart(final char[] text, int offset, int length) {
		return offset + 1 < length  && text[offset] == '/' && text[offset + 1] == '*';
	}

	public static boolean isMultilineCommentEnd(final char[] text, int offset, int length) {
		return offset + 1 < length && text[offset] == '*' && text[offset + 1] == '/';
	}

}
