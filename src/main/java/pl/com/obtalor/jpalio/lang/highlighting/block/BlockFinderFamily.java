/*
 * Contract for a group of finders of one language that picks a finder in one of three ways: by the
 * current paragraph context, by the text at an offset, or as a default. Families can be chained
 * through an upper family.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import pl.com.obtalor.jpalio.lang.highlighting.ParagraphContext;

public interface BlockFinderFamily
{
	public void setUpperFamily(BlockFinderFamily blockFinderFamily);
	
	public BlockFinderFamily getUpperFamily();

	public BlockFinder getBlockFinder(ParagraphContext paragraphContext);	

	public BlockFinder getBlockFinderAcceptingText(ParagraphContext paragraphContext, char[] text, int offset, int endOffset);

	public BlockFinder getDefaultBlockFinder();	
}
