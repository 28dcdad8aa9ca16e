/*
 * Highlights a double-quoted SQL string as a block of type 14043, which may span several calls.
 * Context code 14043 is added at the opening quote and removed at the closing quote, after which
 * the remainder goes back to SqlLanguageBlockFinder. If the range ends first, the block runs to
 * the end and the context stays, so the dispatcher routes the next range here again.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.sql;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.groovy.GroovyLanguageBlockFinder;

/**
 * Szuka bloków plików Sql <br>
 * 
 * Finds strings that starting from signs \" \" that should be highlighted
 * 
 */
public class SqlDoubleStringWithNoPalioBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		int startBlockOffset = offset;
		int blockLength = 0;
		int blockState = 1;
		LanguageBlockContainer sqlBlocks = new LanguageBlockContainer();
		if (paragraphContext.getLastContextOnServer() == 14043) {
			blockState = 14043;
		}
		// A quote at offset while the string context is open closes it; the text after the quote
		// goes back to the SQL finder.
		if (length > 0 && text[offset] == '\"' && blockState == 14043) {
			startBlockOffset = offset;
			blockLength = 1;
			sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 14043));
			paragraphContext.removeContext();
			// Szukaj dalej typow Sql
			sqlBlocks.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - blockLength, objectType));
			return sqlBlocks;
		}
		int end = offset + length;
		// In state 1, characters before the opening quote are skipped and belong to no block.
		for (int i = offset; i < end; i++) {
			if (blockState == 1) {
				if (text[i] == '\"') {
					startBlockOffset = i;
					blockLength = 1;
					paragraphContext.addContext(14043);
					blockState = 14043;
				}
			} else if (blockState == 14043) {
				// This check comes before the pair rules, so only a quote that was not consumed as
				// the second character of a pair closes the string. A backslash with any following
				// character, and a caret followed by a quote, add two to the length.
				if (text[i] == '"') {
					blockLength++;
					sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 14043));
					paragraphContext.removeContext();
					// Steps past the closing quote. Example: for "a\"b" at offset 0, the escaped
					// pair takes positions 2 and 3, the block is (0, 6) and SQL scanning resumes
					// at 6.
					i++;
					// Szukaj dalej typow Sql
					sqlBlocks.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return sqlBlocks;
				} else if (text[i] == '\\' && (i + 1 < end)) {
					blockLength++;
					blockLength++;
					i++;
				} else if (text[i] == '^' && (i + 1 < end) && text[i + 1] == '\"') {
					blockLength++;
					blockLength++;
					i++;
				} else {
					blockLength++;
				}
			}
		}
		sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 14043));
		return sqlBlocks;
	}
}
