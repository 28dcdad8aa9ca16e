/*
 * Splits a span of highlighted text into blocks for JavaScript inside a script element, tagging
 * script text with type 30091. The scan starts outside a script unless the paragraph context says
 * the last browser-side context is 30091, so a script left open in an earlier paragraph resumes at
 * the span start. Inside a script it grows one block until it meets something another finder
 * handles: a Palio or JavaScript comment, a regex, a Palio '$' construct, a string, a brace or the
 * closing tag. It then adds the block built so far and appends that finder's result for the rest
 * of the span. The opening tag pushes 30091 on the context and the closing tag pops it.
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
import pl.com.obtalor.jpalio.lang.highlighting.block.PreviewContextBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.RegexBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.javascript.JavaScriptSingleLineCommentBlockFinder;

public class JavaScriptBlockFinder extends BlockFinder {

	/**
	 * Covers chars from offset up to offset + length; endType is only passed on to the finders it
	 * hands off to. Every hand-off returns at once, so each call produces at most one delegation.
	 */
	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] chars, final int offset,
		final int length, final int endType) {
		// Starting at offset lets a resumed script block begin at the first character of the span.
		int startOffset = offset;
		int blockLength = 0;
		// 1: outside of a script block, 30091: inside a JavaScript block
		int objectType = 1;
		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();

		// A true context type marks the last context as browser-side, as set when a script opens
		// below.
		if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 30091) {
			objectType = 30091;
		}

		final int endOffset = offset + length;
		for (int i = offset; i < endOffset; ++i) {
			switch (objectType) {
				case 1:
					// The tag test reads from i, so an opening tag is recognized anywhere in the
					// span.
					if (isJavaScriptStart(chars, i, endOffset - i)) {
						startOffset = i;
						// The block starts at the tag and counts only the seven characters of
						// "<script"; the rest of the tag, such as '>' or attributes, is then read
						// by the in-script branch one character at a time.
						blockLength = "<script".length();
						i += blockLength - 1; // "-1" because we are going to i++ in loop
						objectType = 30091;
						paragraphContext.setLastContextType(true);
						// The push is skipped when 30091 is already the last browser context, so
						// repeated openings don't stack duplicate entries.
						if (paragraphContext.getLastContextOnBrowser() != 30091) {
							paragraphContext.addContext(30091);
						}
					}
					break;
				case 30091:
					if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, endOffset - i)) {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (PalioSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, i, endOffset - i)) {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(chars, i, endOffset - i)) {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (JavaScriptSingleLineCommentBlockFinder.isSingleLineCommentStart(chars, i, endOffset - i)) {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars,
							i, offset + length - i, endType));
						return languageBlocks;
					} else if (isJavaScripteEnd(chars, i, endOffset - i)) {
						// Example: "<script>x</script>" at offset 0 gives 7 for the tag, then '>'
						// and 'x' bring it to 9, and the nine closing characters make 18, covering
						// the whole text before the context is popped and
						// PreviewContextBlockFinder continues.
						blockLength += "</script>".length();
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						i = getLastLanguageBlockEndOffset(languageBlocks);
						paragraphContext.removeContext();
						languageBlocks.addAll(new PreviewContextBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '$' && i + 1 < endOffset && chars[i + 1] == '$') {
						// skip both characters of $$
						blockLength += 2;
						// Together with the loop's ++ this steps over the second character, so it
						// is never tested on its own.
						i++;
					} else if (chars[i] == '$' && i + 1 < endOffset && chars[i + 1] == '\\') {
						// skip both characters of $\
						blockLength += 2;
						i++;
					} else if (chars[i] == '\\' && i + 1 < endOffset) {
						// A backslash escapes the next character, e.g. \" counts as two script
						// characters instead of opening a string; the i + 1 bound keeps a trailing
						// backslash from reading past the span.
						blockLength += 2;
						i++;
					} else if (chars[i] == '/' && offset < i - 1 && Character.isDigit(chars[i - 1])) {
						// A '/' right after a digit, as in "10/2", is read as division and stays
						// script text; this test applies only when at least two characters of the
						// span precede the '/'.
						blockLength++;
					} else if (chars[i] == '/' && i + 1 < endOffset && chars[i + 1] != ' ') {
						// Any other '/' not followed by a space starts a regex, while "a / b"
						// falls through to the final else as plain text.
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new RegexBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '$') {
						// A '$' not matched by the Palio comment, "$$" or "$\" tests opens a
						// nested Palio block.
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '\"') {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, chars,
							i, offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '\'') {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '}') {
						// Both closing and opening braces go to BraceBlockFinder.
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i,
							offset + length - i, endType));
						return languageBlocks;
					} else if (chars[i] == '{') {
						languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
						languageBlocks.addAll(new BraceBlockFinder().findBlocks(paragraphContext, chars, i, offset + length - i, endType));
						return languageBlocks;
					} else {
						blockLength++;
					}
					break;
			}
		}

		// Reached when the span ends with no hand-off; the context still holds 30091, so the next
		// paragraph resumes inside the script.
		languageBlocks.add(new LanguageBlock(startOffset, blockLength, 30091));
		return languageBlocks;
	}

	/**
	 * Case-insensitive match of "<script" at offset with at least seven characters left; nothing
	 * after those seven characters is checked.
	 */
	public static boolean isJavaScriptStart(final char[] chars, final int offset, final int length) {
		return length >= "<script".length() &&
			chars[offset] == '<' &&
			Character.toLowerCase(chars[offset + 1]) == 's' &&
			Character.toLowerCase(chars[offset + 2]) == 'c' &&
			Character.toLowerCase(chars[offset + 3]) == 'r' &&
			Character.toLowerCase(chars[offset + 4]) == 'i' &&
			Character.toLowerCase(chars[offset + 5]) == 'p' &&
			Character.toLowerCase(chars[offset + 6]) == 't';
	}

	/**
	 * Case-insensitive match of "</script>" needing nine characters left, with '>' right after
	 * "script", so "</script >" doesn't match.
	 */
	public static boolean isJavaScripteEnd(final char[] chars, final int offset, final int length) {
		return length >= "</script>".length() &&
			chars[offset] == '<' &&
			chars[offset + 1] == '/' &&
			Character.toLowerCase(chars[offset + 2]) == 's' &&
			Character.toLowerCase(chars[offset + 3]) == 'c' &&
			Character.toLowerCase(chars[offset + 4]) == 'r' &&
			Character.toLowerCase(chars[offset + 5]) == 'i' &&
			Character.toLowerCase(chars[offset + 6]) == 'p' &&
			Character.toLowerCase(chars[offset + 7]) == 't' &&
			Character.toLowerCase(chars[offset + 8]) == '>';
	}
}
