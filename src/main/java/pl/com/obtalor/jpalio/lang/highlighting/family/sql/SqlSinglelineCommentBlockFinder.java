package pl.com.obtalor.jpalio.lang.highlighting.family.sql;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

/**
 * Block finder for SQL "--" comments, which always run to the end of the paragraph.
 */
public class SqlSinglelineCommentBlockFinder extends BlockFinder {

	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#findBlocks(pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext, char[], int, int, torn.editor.syntax.SyntaxDocument)
	 */
	@Override
	public BlockFinderResult findBlocks(		
			ParagraphContext paragraphContext,
			char[] txt, 
			int offset, 
			int length,
			SyntaxDocument document
	) {
		paragraphContext.setLastContextType(false);

		// the comment runs to the end of the paragraph
		int blockLength = length - offset;
		return new BlockFinderResult(offset + blockLength, null); 
	}
	
	/**
	 * Starts only inside plain SQL context (62195); length - offset >= 2 guards the second dash.
	 */
	public static boolean isStartText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {		
		return length - offset >= 2 
				&& txt[offset] == '-' 
				&& txt[offset + 1] == '-' 
				&& paragraphContext.getLastContextOnServer() == 62195;
	}
	
	/**
	 * Always false: the end of the paragraph ends the comment.
	 */
	public static boolean isEndText(		
			char[] txt, 
			int offset, 
			int length,
			ParagraphContext paragraphContext
	) {
		return false;
	}

	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#getLanguageType()
	 */
	@Override
	public int getLanguageType() {
		return 66207;
	}
}
