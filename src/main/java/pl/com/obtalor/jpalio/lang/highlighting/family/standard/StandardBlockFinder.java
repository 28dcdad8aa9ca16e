/*
 * Consumes plain text until a finder of the owning family accepts the text at some position, and
 * then returns that finder so the caller can continue with it. Each position is offered to
 * blockFinderFamily.getBlockFinderAcceptingText. An accepted Palio finder is ignored when the
 * family has an upper family and the character before it is '$'. The result holds the end of the
 * plain run together with the accepting finder, or null if the scan reaches length.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.standard;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderResult;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.NestedPalioBlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.family.palio.PalioBlockFinder;

import torn.editor.syntax.SyntaxDocument;

public class StandardBlockFinder extends BlockFinder {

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
		int blockLength = 0;
		
		for(int i = offset; i < length; i++) {
			// blockFinderFamily must already be set, as StandardBlockFinderFamily does in its
			// constructor; otherwise this call has no family to ask.
			BlockFinder blockFinder = blockFinderFamily.getBlockFinderAcceptingText(paragraphContext, txt, i, length);
			
			// Inside a nested family, a Palio block preceded by '$' counts as escaped; the counter
			// and index skip one more character and the block is consumed as plain text.
			if(isDollarEscapingPalioBlockFinder(blockFinderFamily, blockFinder, i, offset, txt)) {
				blockLength++;
				i++;
				blockFinder = null;
			}
			
			if(blockFinder != null) {
				// blockLength always equals i - offset at this point, so the result is the
				// accepting position itself. For example, with offset 10 and a finder accepting at
				// 13, the result is 13.
				return new BlockFinderResult(offset + blockLength, blockFinder);
			} else {
				blockLength++;				
			}
		}
		
		return new BlockFinderResult(offset + blockLength, null); 
	}
	
	private boolean isDollarEscapingPalioBlockFinder(
			BlockFinderFamily blockFinderFamily,
			BlockFinder blockFinder, 
			int i, 
			int offset,
			char[] txt
	) {
		// Requiring an upper family limits the escape to nested families. The i - 1 >= offset test
		// keeps the '$' lookup inside the current scan, so a '$' before offset is never read.
		if(
				blockFinderFamily.getUpperFamily() != null
								
				&& (
						blockFinder instanceof PalioBlockFinder
						|| blockFinder instanceof NestedPalioBlockFinder				
				)
				
				&& i - 1 >= offset
				&& txt[i - 1] == '$'
		) {
			return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder#getLanguageType()
	 */
	@Override
	public int getLanguageType() {
		return 1;
	}

}
