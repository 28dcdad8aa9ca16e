/*
 * Stores the upper family for subclasses; when it is null, the subclass chooses finders on its
 * own.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

public abstract class DefaultBlockFinderFamily implements BlockFinderFamily
{
	protected BlockFinderFamily upperFamily;
	
	public void setUpperFamily(BlockFinderFamily blockFinderFamily)
	{
		this.upperFamily = blockFinderFamily;
	}	
	
	public BlockFinderFamily getUpperFamily()
	{
		return upperFamily;
	}	
}
