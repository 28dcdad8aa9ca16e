/*
 * Scans an HTML tag from "<" to ">", pushing browser context 6019 while inside and popping it at
 * ">". Before testing for the end at each position, it asks the family whether another block
 * starts there, such as a double-quoted string, and hands over if one does. A tag can begin only
 * when the innermost browser context is 2007.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class HtmlTagBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, final char[] text, 
				final int offset, final int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;
		// A call made after a hand-off that starts on ">" while the tag context is open consumes
		// only that character and closes the tag.
		if (text[offset] == '>' && paragraphContext.getLastContextOnBrowser() == 6019) {
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 1, null);
		}
		paragraphContext.addBrowserContext(6019);
		for (int i = offset; i < length; ++i) {
			// The hand-off check comes before the end test. Because 6019 is already pushed, the
			// opening "<" no longer satisfies this class's isStartText, which requires 2007.
			BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
			if (blockFinder != null) {
				return new BlockFinderResult(offset + blockLength, blockFinder);
			}
			// When no other finder starts inside, "<b>" at offset 0 returns position 3, counting
			// the ">".
			if (isEndText(text, i, length, paragraphContext)) {
				++blockLength;
				paragraphContext.removeContext();
				return new BlockFinderResult(offset + blockLength, null);
			}
			++blockLength;
		}
		
		// An unclosed tag leaves 6019 pushed, so getBlockFinder's 6019 branch resumes the tag on
		// the next call.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '<' && paragraphContext.getLastContextOnBrowser() == 2007;
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return text[offset] == '>';
	}

	@Override
	public int getLanguageType() {
		return 6019;
	}

}
