/*
 * Scans an HTML comment up to "-->", pushing browser context 10031 while inside and popping it at
 * the terminator. Unlike the tag and string finders, it never consults the family, so nothing
 * inside a comment starts another block.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class HtmlMultilineCommentBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, final char[] text, 
				final int offset, final int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;
		// A continuation call that starts on "-->" while the comment context is open consumes just
		// those three characters and closes the context.
		if (isEndText(text, offset, length, paragraphContext) && paragraphContext.getLastContextOnBrowser() == 10031) {
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 3, null);			
		}
		paragraphContext.addBrowserContext(10031);
		// The opening "<!--" is counted as ordinary text. For example, with "<!--x-->" at offset
		// 0, indices 0 to 4 count as 5 and the terminator adds 3, giving position 8.
		for (int i = offset; i < length; i++) {
			if (isEndText(text, i, length, paragraphContext)) {
				blockLength += 3;
				paragraphContext.removeContext();
				return new BlockFinderResult(offset + blockLength, null);
			}
			++blockLength;
		}
		
		// Without a terminator, 10031 stays pushed, and getBlockFinder's 10031 branch resumes the
		// comment on the next call.
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// The bounds check runs first so that reading text[offset + 3] stays below length.
		return length - offset >= 4 && text[offset] == '<' && text[offset + 1] == '!'  && text[offset + 2] == '-' && text[offset + 3] == '-';
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return length - offset >= 3 && text[offset] == '-' && text[offset + 1] == '-' && text[offset + 2] == '>';
	}

	@Override
	public int getLanguageType() {
		return 10031;
	}

}
