/*
 * Immutable outcome of one findBlocks call: the absolute offset where scanning stopped and the
 * finder that should continue there, or null when there is no hand-over.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

public class BlockFinderResult
{
	private int startAbsoluteOffset;
	private BlockFinder suggestedBlockFinder;

	public BlockFinderResult(int startAbsoluteOffset, BlockFinder suggestedBlockFinder)
	{
		this.startAbsoluteOffset = startAbsoluteOffset;
		this.suggestedBlockFinder = suggestedBlockFinder;
	}
	
	public int getStartAbsoluteOffset()
	{
		return startAbsoluteOffset;
	}
	
	public BlockFinder getSuggestedBlockFinder()
	{
		return suggestedBlockFinder;
	}
}
