package pl.com.obtalor.jpalio.lang.highlighting.family.javascript;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaScriptMultilineCommentBlockFinder extends BlockFinder {

	@Override
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length, SyntaxDocument document) {
		paragraphContext.setLastContextType(true);
		
		int blockLength = 0;

		if (isEndText(text, offset, length, paragraphContext) && paragraphContext.getLastContextOnBrowser() == 58183) {
			// end of a comment that is already open
			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 2, null);
		}
		
		// The comment context goes on top before scanning, so text inside the comment is never
		// offered to other finders.
		paragraphContext.addBrowserContext(58183);

		for (int i = offset; i < length; i++) {
			if (isEndText(text, i, length, paragraphContext)) {
				blockLength += 2;
				paragraphContext.removeContext();
				return new BlockFinderResult(offset + blockLength, null);
			}
			else {
				blockLength++;
			}
		}
		// The comment is unterminated in this text, so the whole rest is comment and the context
		// stays open.
		return new BlockFinderResult(offset + blockLength, null);
	}
	

	public static boolean isStartText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return (length - offset >= 2) && (text[offset] == '/')  
				&& (text[offset + 1] == '*')
				&& (paragraphContext.getLastContextOnBrowser() == 46145);
	}

	public static boolean isEndText(char[] text, int offset, int length, ParagraphContext paragraphContext) {
		return (offset + 1 < length) && (text[offset] == '*')
				&& (text[offset + 1] == '/');
	}
	
	@Override
	public int getLanguageType() {
		return 58183;
	}

}
