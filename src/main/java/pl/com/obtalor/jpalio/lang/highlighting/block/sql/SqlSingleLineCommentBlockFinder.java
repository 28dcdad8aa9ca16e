/*
 * Treats everything from a double hyphen to the end of the given range as one SQL line comment
 * block of type 46139, and leaves the paragraph context unchanged.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.sql;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

/**
 * Szuka bloków Sql<br>
 * 
 */
public class SqlSingleLineCommentBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		LanguageBlockContainer lineComments = new LanguageBlockContainer();
		// The block spans the whole range, because nothing after the hyphens ends a line comment
		// within it.
		if (isSingleLineCommentStart(text, offset, length)) {
			lineComments.add(new LanguageBlock(offset, length, 46139));
			return lineComments;
		} else {
			// błąd, nie może byc tutaj
			assert false : "Shouldn't be here";
			lineComments.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
			return lineComments;
		}
	}

	public static boolean isSingleLineCommentStart(final char[] text, int offset, int length) {
		// Requires the third argument to be at least two, and tests only the two characters
		// starting at offset.
		return (length >= 2)  && text[offset] == '-' && text[offset + 1] == '-';
	}
}
