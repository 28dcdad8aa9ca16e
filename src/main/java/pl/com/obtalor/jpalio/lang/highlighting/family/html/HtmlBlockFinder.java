/*
 * Scans top-level HTML text, pushing context 2007 on the browser stack on each call and leaving it
 * there. Characters are consumed one by one until some finder of the family accepts text at a
 * position. That ends this block and hands over to the accepting finder. With no such position,
 * the block runs to length, since there is no end marker of its own.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.html;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;

import torn.editor.syntax.SyntaxDocument;

public class HtmlBlockFinder extends BlockFinder {
	public BlockFinderResult findBlocks(ParagraphContext paragraphContext, char[] text,
			int offset, int length, SyntaxDocument document) {
		int blockLength = 0;
		BlockFinder blockFinder = null;
		
		paragraphContext.setLastContextType(true);
		paragraphContext.addBrowserContext(2007);
		
		for(int i = offset; i < length; i++) {
			blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, text, i, length);
			if (blockFinder != null)
				return new BlockFinderResult(offset + blockLength, blockFinder);
			
			blockLength++;
		}
		
		return new BlockFinderResult(offset + blockLength, null);
	}
	
	public int getLanguageType() {
		return 2007;
	}
}
