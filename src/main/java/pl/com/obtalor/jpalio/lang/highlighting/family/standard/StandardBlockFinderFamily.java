/*
 * Finder family that defers to its upper family and falls back to one StandardBlockFinder.
 * getBlockFinder returns the upper family's choice, or the standard finder when there is no upper
 * family or it returns null. getBlockFinderAcceptingText asks only the upper family, so the
 * standard finder is never returned as an accepting finder, and the result is null when no upper
 * family is set.
 */
package pl.com.obtalor.jpalio.lang.highlighting.family.standard;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;
import pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinder;
import pl.com.obtalor.jpalio.lang.highlighting.block.DefaultBlockFinderFamily;

public class StandardBlockFinderFamily extends DefaultBlockFinderFamily {

	private BlockFinder standardBlockFinder = new StandardBlockFinder();

	public StandardBlockFinderFamily() {
		// Links the finder back to this family so that its findBlocks queries this family's
		// getBlockFinderAcceptingText.
		standardBlockFinder.setBlockFinderFamily(this);
	}

	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily#getBlockFinder(pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext)
	 */
	public BlockFinder getBlockFinder(ParagraphContext paragraphContext) {
		BlockFinder blockFinder = null;
		if(upperFamily != null) {
			blockFinder = upperFamily.getBlockFinder(paragraphContext);
		}		
		
		if(blockFinder == null) {
			blockFinder = standardBlockFinder;
		}
		
		return blockFinder;		
	}
	
	/* (non-Javadoc)
	 * @see pl.com.obtalor.jpalio.lang.highlighting.block.BlockFinderFamily#getBlockFinderAcceptingText(pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext, char[], int, int)
	 */
	public BlockFinder getBlockFinderAcceptingText(
			ParagraphContext paragraphContext, 
			char[] txt, 
			int offset, 
			int length
	) {
		BlockFinder blockFinder = null;
		if(upperFamily != null) {
			blockFinder = upperFamily.getBlockFinderAcceptingText(paragraphContext, txt, offset, length);
		}		
		
		// A null result here makes StandardBlockFinder treat the position as plain text and keep
		// scanning.
		return blockFinder;
	}
	
	public BlockFinder getDefaultBlockFinder() {
		return standardBlockFinder;
	}

}
