/*
 * Highlights a single-quoted SQL string as a block of type 20061, the same way as the
 * double-quoted finder. Context 20061 is added at the opening quote and removed at the closing
 * one, and the remainder is handed to SqlLanguageBlockFinder; the context stays open when the
 * range ends inside the string. Inside the string, several two-character sequences are consumed
 * whole, so their second character is never read as a closing quote.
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
 */
public class SqlSingleStringBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset, int length, int objectType) {
		int startBlockOffset = offset;
		int blockLength = 0;
		int blockState = 1;
		LanguageBlockContainer sqlBlocks = new LanguageBlockContainer();
		if (paragraphContext.getLastContextOnServer() == 20061) {
			blockState = 20061;
		}
		// A quote at offset while the string context is open closes it, and the text after it goes
		// to the SQL finder.
		if (length > 0 && text[offset] == '\'' && blockState == 20061) {
			startBlockOffset = offset;
			blockLength = 1;
			sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 20061));
			paragraphContext.removeContext();
			// Szukaj dalej typow Sql
			sqlBlocks.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, offset + 1, length - blockLength, objectType));
			return sqlBlocks;
		}
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			if (blockState == 1) {
				if (text[i] == '\'') {
					startBlockOffset = i;
					blockLength = 1;
					paragraphContext.addContext(20061);
					blockState = 20061;
				}
			} else if (blockState == 20061) {
				// This check comes before the pair rules, so only a quote not consumed as part of
				// a pair closes the string. A dollar sign followed by a slash, dollar or
				// backslash, a backslash followed by any character, and a caret followed by a
				// double quote each add two to the length.
				if (text[i] == '\'') {
					blockLength++;
					sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 20061));
					paragraphContext.removeContext();
					// Moves past the closing quote. Example: for 'a$$' at offset 0, the $$ pair
					// takes positions 2 and 3, the quote at 4 closes block (0, 5), and SQL
					// scanning resumes at 5.
					i++;
					// Szukaj dalej typow Sql
					sqlBlocks.addAll(new SqlLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i, objectType));
					return sqlBlocks;
				} else if (text[i] == '$' && (i + 1 < end) && text[i + 1] == '/') {
					// Pomiń sekwencję $/
					blockLength++;
					blockLength++;
					i++;
				} else if (text[i] == '$' && (i + 1 < end) && text[i + 1] == '$') {
					// Znajdz $$
					blockLength++;
					blockLength++;
					i++;
				} else if (text[i] == '$' && (i + 1 < end) && text[i + 1] == '\\') {
					// Znajdz $\ sekwencje
					blockLength++;
					blockLength++;
					i++;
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
		// The range ended inside the string, so the block runs to the end and context 20061 stays
		// open for the next call.
		sqlBlocks.add(new LanguageBlock(startBlockOffset, blockLength, 20061));
		return sqlBlocks;
	}
}
