/*
 * Scans plain SQL text for the point where a comment or string literal begins, and emits the text
 * before it as a block of type 42127. When a comment opener, double quote or single quote is
 * found, the rest of the range is handed to the matching finder. That finder hands what follows it
 * back to SqlLanguageBlockFinder, so a paragraph is split by this chain of calls. Context code
 * 42127 is recorded in the paragraph context, so later calls see that plain SQL is open.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.sql;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

/**
 * Szuka bloków plików kodu Sql <br>
 * 
 */
public class SimpleSqlBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		int startBlockOffset = offset;
		int blockLength = 0;
		int blockState = 1;
		LanguageBlockContainer databases = new LanguageBlockContainer();
		// Resuming plain SQL: the state starts at 42127, so the loop never enters the first branch
		// and the context is not added again.
		if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 42127) {
			blockState = 42127;
		}
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			if (blockState == 1) {
				startBlockOffset = i;
				blockState = 42127;
				// Keeps 42127 from being added twice in a row when the context already ends with
				// it.
				if (paragraphContext.getLastContextOnServer() != 42127) {
					paragraphContext.addContext(42127);
				}
			}
			if (blockState == 42127) {
				if (SqlMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end)) {
					// Zapisz wcześniej znaleziony tekst jako zwykły blok Sql
					databases.add(new LanguageBlock(startBlockOffset, blockLength, 42127));
					// Znajdź komentarz i zakończ szukanie
					databases.addAll(new SqlMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return databases;
				} else if (SqlSingleLineCommentBlockFinder.isSingleLineCommentStart(text, i, end)) {
					databases.add(new LanguageBlock(startBlockOffset, blockLength, 42127));
					databases.addAll(new SqlSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return databases;
				} else if (text[i] == '"') {
					databases.add(new LanguageBlock(startBlockOffset, blockLength, 42127));
					databases.addAll(new SqlDoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return databases;
				} else if (text[i] == '\'') {
					databases.add(new LanguageBlock(startBlockOffset, blockLength, 42127));
					databases.addAll(new SqlSingleStringBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return databases;
				} else
					blockLength++;
			}
		}
		// No opener was found, so the counted run forms one block reaching the end of the range.
		databases.add(new LanguageBlock(startBlockOffset, blockLength, 42127));
		return databases;
	}
}
