/*
 * Splits one paragraph of CSS text into highlighted blocks. It picks a single sub-finder from the
 * innermost context left open by earlier text. When a comment, parameter, string or nested-block
 * context is open it uses that finder, and otherwise the plain CSS scanner. Those finders call
 * back here for the text after a construct closes, so all of them recurse through the paragraph
 * and share one ParagraphContext stack.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block.css;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DoubleStringWithNoPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlock;
import pl.com.obtalor.jpalio.lang.highlighting.block.LanguageBlockContainer;
import pl.com.obtalor.jpalio.lang.highlighting.block.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.PalioParameterBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.SingleStringBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.palioclassic.PalioMultiLineCommentBlockFinder;

public class CssLanguageBlockFinder extends BlockFinder {

	@Override
	public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text, int offset,
			int length, int objectType) {

		LanguageBlockContainer languageBlocks = new LanguageBlockContainer();
		assert paragraphContext != null : "Paragraph context can't be null";

		// The top context carries an unclosed construct over from earlier text. For example, a CSS
		// multi-line comment left open in the previous paragraph leaves 60181 on top, and this
		// whole paragraph then goes to CssMultiLineCommentBlockFinder.
		int lastContext = paragraphContext.getLastContext();
		if (lastContext == 10031) {
			languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset,
					length, objectType));
		}
		else if (lastContext == 60181) {
			languageBlocks
					.addAll(new CssMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length,
							objectType));
		}
		else if (lastContext == 62187) {
			languageBlocks
					.addAll(new CssSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length,
							objectType));
		}
		else if (lastContext == 26079) {
			languageBlocks.addAll(new PalioParameterBlockFinder().findBlocks(paragraphContext, text, offset, length,
					objectType));
		}
		else if (lastContext == 14043) {
			languageBlocks.addAll(new DoubleStringWithNoPalioBlockFinder().findBlocks(paragraphContext, text, offset,
					length, objectType));
		}
		else if (lastContext == 20061) {
			languageBlocks
					.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, offset, length,
							objectType));
		}
		else if (lastContext == 8025) {
			languageBlocks
					.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, offset,
							length, objectType));
		}
		else if (length > 0) {
			languageBlocks.addAll(new SimpleCssBlockFinder().findBlocks(paragraphContext, text,
					offset, length, objectType));
		}
		// Sorting by LanguageBlock's natural ordering returns one ordered list, whatever order the
		// nested finders appended their blocks in.
		Collections.sort(languageBlocks);
		return languageBlocks;
	}
}
