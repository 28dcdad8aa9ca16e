/*
 * Splits a character range of embedded JavaScript into highlighting blocks. Ordinary characters
 * collect into one pending block. At the first token needing other handling, the scan closes that
 * block and hands the rest of the range to a specialised finder, appending its blocks. Every
 * hand-off returns at once, so each call makes at most one delegation and the delegate covers the
 * remainder. Braces also push or pop the shared ParagraphContext before the brace finder takes
 * over. If no trigger appears, the whole range becomes a single block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BraceBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.RegexBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptSingleLineCommentBlockFinder;

/**
 * Tokenizes JavaScript nested in Palio code; unlike JavaScriptBlockFinder it looks for no script
 * tags and tracks braces in the context.
 */
public class NestedJavaScriptBlockFinder extends BlockFinder {

	/**
	 * Covers chars[offset, offset + length). startOffset never moves, so at each hand-off the
	 * pending block spans offset to i and blockLength equals i - offset.
	 */
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset,
		final int length, final int endType) {
		int startOffset = offset;
		int blockLength = 0;
		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		// Exclusive end, so "offset + length - i" passed to delegates is the count of characters
		// left from i.
		final int endOffset = offset + length;
		for (int i = offset; i < endOffset; ++i) {
			// Palio comments must be checked before the "$" and "/" cases below, which would
			// otherwise claim their first character.
			if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, endOffset - i)) {
				// Text before a Palio comment is tagged 30091, while every other hand-off tags it
				// 32097.
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
				// The delegate starts at i with the same endType and consumes everything after it,
				// which is why the scan returns rather than continuing.
				languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, i, endOffset - i)) {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
				languageBlocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, endOffset - i)) {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, i, endOffset - i)) {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (chars[i] == '$' && i + 1 < endOffset && chars[i + 1] == '$') {
				// skip both characters of $$
				blockLength += 2;
				i++;
			} else if (chars[i] == '$' && i + 1 < endOffset && chars[i + 1] == '\\') {
				// skip both characters of $\
				blockLength += 2;
				i++;
			} else if (chars[i] == '\\' && i + 1 < endOffset) {
				// An escaped character joins the block, so for example \" or \' never opens a
				// string. A backslash that is the range's last character falls to the final else
				// instead.
				blockLength += 2;
				i++;
			} else if (chars[i] == '$') {
				// Only a "$" not followed by "$" or "\" reaches here and starts nested Palio code.
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (chars[i] == '"') {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, chars, i,
					offset + length - i, endType));
				return languageBlocks;
			} else if (chars[i] == '\'') {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, chars, i, offset + length - i,
					endType));
				return languageBlocks;
			} else if (chars[i] == '/' && offset < i - 1 && Character.isDigit(chars[i - 1])) {
				blockLength++;
			} else if (chars[i] == '/' && i + 1 < endOffset && chars[i + 1] != ' ') {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				languageBlocks.addAll(new RegexBlockFinder().findBlocks(paragraphContext, chars, i, offset + length - i, endType));
				return languageBlocks;
			} else if (chars[i] == '{') {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				// Each "{" pushes 32097 and each "}" pops, so the context stack mirrors brace
				// depth across paragraphs.
				paragraphContext.addContext(32097);
				languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i, offset + length - i, endType));
				return languageBlocks;
			} else if (chars[i] == '}') {
				languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
				// Pops the context pushed by the matching "{", possibly from an earlier paragraph,
				// before the brace finder sees the closing brace.
				paragraphContext.removeContext();
				languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i, offset + length - i, endType));
				return languageBlocks;
			} else {
				blockLength++;
			}
		}

		// No trigger was found, so one block spans the whole range. A zero length yields a
		// zero-length block at offset.
		languageBlocks.add(new LanguageBlock(startOffset, blockLength, 32097));
		return languageBlocks;
	}
}
