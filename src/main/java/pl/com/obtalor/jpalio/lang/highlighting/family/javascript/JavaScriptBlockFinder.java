package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import java.util.List;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

/**
 * Scans JavaScript text inside a script element and hands over to the finder of any block that
 * starts in it.
 */
public class JavaScriptBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		// The context is pushed only when it is not already on top, so a resumed scan leaves the one
		// script context that the end tag pops.
		paragraphContext.setLastContextType(true);
		paragraphContext.addBrowserContext(46145);
		
		int blockLength = 0;
		for (int i = offset; i < length; i++) {
			// A right brace closes a block that encloses this script text, so scanning stops here
			// and the brace finder takes over at this position.
			if (text[i] == '}' && isAnyRightBraceLeftForJavaScriptNestedInPalio(paragraphContext)) {
				BlockFinder javaScriptBraceBlockFinder = ((JavaScriptBlockFinderFamily) blockFinderFamily).getJavaScriptBraceBlockFinder();
				return new BlockFinderResult(offset + blockLength, javaScriptBraceBlockFinder);
			}

			// The bounds check comes first so that a '$' at the last position does not read past
			// the array.
			if (text[i] == '$' && ((i + 1) < length) && text[i + 1] == '$') {
				// a doubled '$' is skipped as one unit
				blockLength += 2;
				i++;
			}
			else {
				BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
				if (blockFinder != null) {
					return new BlockFinderResult(offset + blockLength, blockFinder);
				}
				else if (isEndText(text, i, length, paragraphContext)) {
					// The end tag is counted as part of this block, so the next scan starts after
					// it.
					blockLength += "</script>".length();
					paragraphContext.removeContext();
					return new BlockFinderResult(offset + blockLength, null);
				}
				else {
					blockLength++;
				}
			}
			
		}
		// With no end tag found, the block reaches the end of the scanned text and the script
		// context stays open for the next paragraph.
		return new BlockFinderResult(offset + blockLength, null);
	}

	/**
	 * Checks whether the innermost context, skipping script, bracket and paren
	 * contexts, is an open brace.
	 */
	private static boolean isAnyRightBraceLeftForJavaScriptNestedInPalio(ParagraphContext paragraphContext) {
		List<Integer> flatContext = paragraphContext.getFlatContext();
		for (int i = flatContext.size() - 1; i >= 0; i--) {
			// Contexts are read from the innermost outward; script, bracket and paren contexts are
			// passed over until another kind decides the result.
			int context = flatContext.get(i);
			
			if ( context != 46145 
					&& context != 116357 
					&& context != 118363) 
			{
				return (context == 114351);
			}
		}
		return false;
	}

	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// Only seven characters are tested, so "<scripts" matches too; the tag is only recognised
		// when the last context is one of three fixed values.
		return (length - offset >= "<script".length()) && (text[offset] == '<')
				&& (text[offset + 1] == 's') && (text[offset + 2] == 'c') && (text[offset + 3] == 'r')
				&& (text[offset + 4] == 'i') && (text[offset + 5] == 'p') && (text[offset + 6] == 't') 
				&& (paragraphContext.getLastContextOnBrowser() == 2007
						|| paragraphContext.getLastContextOnBrowser() == 4013
						|| paragraphContext.getLastContextOnBrowser() == 1);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		// The room left after offset is compared, so a tag cut off at the end of the text is
		// not read past its bounds.
		return (length - offset >= "</script>".length()) && text[offset] == '<'
				&& text[offset + 1] == '/' && text[offset + 2] == 's' && text[offset + 3] == 'c'
				&& text[offset + 4] == 'r' && text[offset + 5] == 'i' && text[offset + 6] == 'p'
				&& text[offset + 7] == 't' && text[offset + 8] == '>'
				&& paragraphContext.getLastContextOnBrowser() == 46145;
	}

	@Override
	public int getLanguageType() {
		return 46145;
	}
}
