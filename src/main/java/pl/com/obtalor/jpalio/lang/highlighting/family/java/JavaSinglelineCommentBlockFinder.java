/*
 * Treats '//' on a 40121 top as a comment running to the end of the given text. findBlocks
 * consumes everything from offset to length and pushes no context. isEndText is always false, so
 * no character inside ends the comment early.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaSinglelineCommentBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		// Example: offset 4 and length 20 give a block of 16 characters ending at 20.
		int blockLength = length - offset;

		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return (
				offset + 1 < length &&
				text[offset] == '/' && text[offset + 1] == '/' &&
				paragraphContext.getLastContextOnServer() == 40121
			);
	}

	public static boolean isEndText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {
		
		return false;
	}

	@Override
	public int getLanguageType() {
		return 56177;
	}

}
