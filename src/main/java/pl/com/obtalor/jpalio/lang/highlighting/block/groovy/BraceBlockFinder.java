/*
 * Handles a Groovy brace at the start of the range: an empty pair "{}", an opening brace or a
 * closing brace. Each case emits a block for the brace. The block takes the enclosing string
 * context's type (20061, 14043 or 16049) when there is one, and 8025 otherwise. It then adjusts
 * the shared context stack and escape characters and passes the remaining text to the next finder.
 * Each handled brace returns at once; any other character trips the assertion.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.groovy;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;

public class BraceBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, final char[] text, int offset,
			int length, int objectType) {

		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int i;
		int end = offset + length;
		for (i = offset; i < end; i++) {
			// For an empty pair no context changes. The two characters form one block, and
			// scanning resumes as Groovy after them.
			if (text[i] == '{' && length >= 2 && text[i + 1] == '}') {
				int lastContext = paragraphContext.getLastContextForBraceInGroovyObject();
				if (lastContext == 20061
						|| lastContext == 14043
						|| lastContext == 16049) {
					blocks.add(new LanguageBlock(i, 2, lastContext));
				}
				else {
					blocks.add(new LanguageBlock(i, 2, 8025));
				}
				blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i + 2, length - 2,
						objectType));
				return blocks;
			}
			else if (text[i] == '{') {
				// The 52157 marker is pushed before the lookup, so each opening brace leaves an
				// entry that the closing-brace branch pops.
				paragraphContext.forceAddBraceContext(52157);
				int lastContext = paragraphContext.getLastContextForBraceInGroovyObject();
				if (lastContext == 20061
						|| lastContext == 14043
						|| lastContext == 16049) {
					blocks.add(new LanguageBlock(i, 1, lastContext));
				}
				else {
					blocks.add(new LanguageBlock(i, 1, 8025));
				}
				i++;
				// Inside a double-quoted string, the string context is pushed again. The string
				// finder then sees 14043 on top and starts in its in-string state instead of
				// looking for an opening quote.
				if (lastContext == 14043) {
					paragraphContext.addContext(14043);
					blocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, i,
							offset + length - i, objectType));
					return blocks;
				}
				else if (lastContext == 16049) {
					paragraphContext.addContext(16049);
					blocks.addAll(new DoubleStringWithPalioBlockFinder().findBlocks(paragraphContext, text, i,
							offset + length - i, objectType));
					return blocks;
				}
				else if (lastContext == 20061) {
					paragraphContext.setEscapeChar(new char[] { '}' });
					paragraphContext.addContext(20061);
					blocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, i, offset + length
							- i, objectType));
					return blocks;
				}
				else {
					paragraphContext.setEscapeChar(new char[] { '}' });
					blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length
							- i, objectType));
					return blocks;
				}
			}
			else if (text[i] == '}') {
				// A closing brace pops 52157 only when it is the top server context. The brace is
				// then typed from the enclosing Groovy object context, and scanning resumes as
				// Groovy after it.
				paragraphContext.setPreviewEscapeChar();
				if (paragraphContext.getLastContextOnServer() == 52157) {
					paragraphContext.removeLastContextFromServer();
				}
				int firstContext = paragraphContext.getLastContextForGroovyObject();
				if (firstContext == 20061
						|| firstContext == 14043
						|| firstContext == 16049) {
					blocks.add(new LanguageBlock(i, 1, firstContext));
				}
				else {
					blocks.add(new LanguageBlock(i, 1, 8025));
				}
				i++;
				blocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length
						- i, objectType));
				return blocks;
			}
			else {
				assert false : "Incorrect character +" + text[i] + "+";
			}
		}
		return blocks;
	}

}
