/*
 * Scans plain Java code under server context 40121. findBlocks clears the last context type flag,
 * pushes 40121, then walks forward until the owning family names another finder that accepts text
 * at the current position, and hands control to it. The static start and end tests and the
 * language type let the family treat this class as its default finder.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);
		paragraphContext.addServerContext(40121);

		int blockLength = 0;

		// The loop bound treats length as an end index, not a count, and each character no other
		// finder claims lengthens the plain block by one. Example: offset 5 with a '(' at 8 ends
		// the result at 8, with the paren finder next.
		for(int i = offset; i < length; i++) {

			BlockFinder nextBlockFinder = blockFinderFamily.getBlockFinderAcceptingText(
				paragraphContext, text, i, length);

			if(nextBlockFinder != null)
				return new BlockFinderResult(offset + blockLength, nextBlockFinder);
			else
				blockLength++;
		}

		return new BlockFinderResult(offset + blockLength, null);
	}
	
	/**
	 * Always false, so the family's text test never selects this finder; it is reached through
	 * getDefaultBlockFinder or through getBlockFinder on a 40121 context.
	 */
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return false;
	}
	
	public static boolean isEndText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {
		
		return true;
	}

	@Override
	public int getLanguageType() {
		return 40121;
	}

}
