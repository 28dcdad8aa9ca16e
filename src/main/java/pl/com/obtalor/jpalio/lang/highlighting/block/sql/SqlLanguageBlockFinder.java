/*
 * Dispatches a range of SQL text to the finder for whatever construct is still open in the
 * paragraph context. The codes are 44133 for a multi-line comment, 46139 for a line comment, 14043
 * for a double-quoted string and 20061 for a single-quoted string; otherwise the range is treated
 * as plain SQL. Those finders call back here for the text after a construct closes, so the
 * returned list collects blocks from the whole recursive chain.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.sql;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

/**
 * Szuka bloków plików Sql <br>
 * 
 */
public class SqlLanguageBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		assert paragraphContext != null : "Paragraph context can't be null";
		int lastContextForSmartGroovyObject = paragraphContext.getLastContextForSqlObject();
		if (lastContextForSmartGroovyObject == 44133) {
			blocks.addAll(new SqlMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		} else if (lastContextForSmartGroovyObject == 46139) {
			blocks.addAll(new SqlSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		} else if (lastContextForSmartGroovyObject == 14043) {
			blocks.addAll(new SqlDoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		} else if (lastContextForSmartGroovyObject == 20061) {
			blocks.addAll(new SqlSingleStringBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
		} else {
			// With no open construct, an empty range produces no blocks.
			if (length > 0) {
				blocks.addAll(new SimpleSqlBlockFinder().findBlocks(paragraphContext, text, offset, length, objectType));
			}
		}
		// Removes blocks of length zero, such as the empty plain block emitted when an opener sits
		// at the start of the range, then sorts the list by LanguageBlock's ordering.
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			if (blocks.get(i).getBlockLenth() == 0) {
				blocks.remove(i);
				size = blocks.size();
			}
		}
		Collections.sort(blocks);
		return blocks;
	}
}
