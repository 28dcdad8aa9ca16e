package pl.com.obtalor.jpalio.lang.highlighting.family.java;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class JavaMultilineCommentBlockFinder extends BlockFinder {

	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text, int offset,
		int length, SyntaxDocument weakRefToSyntaxDocument) {

		paragraphContext.setLastContextType(false);

		int blockLength = 0;

		if(
			isEndText(text, offset, length, paragraphContext) &&
			paragraphContext.getLastContextOnServer() == 54171) {

			paragraphContext.removeContext();
			return new BlockFinderResult(offset + 2, null);
		}
		else
			paragraphContext.addServerContext(54171);

		for(int i = offset; i < length; i++) {

			if(isEndText(text, i, length, paragraphContext)) {

				blockLength += 2;
				paragraphContext.removeContext();
				return new BlockFinderResult(offset + blockLength, null);
			}
			else
				blockLength++;
		}

		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public static boolean isStartText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {

		return (
				offset + 1 < length &&
				text[offset] == '/' && text[offset + 1] == '*' &&
				paragraphContext.getLastContextOnServer() == 40121
			);
	}

	/**
	 * Checks length before reading the next character, so a lone '*' in the last position never
	 * matches.
	 */
	public static boolean isEndText(char[] text, int offset, int length,
			ParagraphContext paragraphContext) {
		
		return (
				offset + 1 < length &&
				text[offset] == '*' && text[offset + 1] == '/'
			);
	}

	@Override
	public int getLanguageType() {
		return 54171;
	}

}
