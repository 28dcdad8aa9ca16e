/*
 * A brace block flagged as super-palio that keeps the parent's bounds but reports no result class,
 * returning null.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;

public class SuperPalioModelBlock extends PalioModelBraceBlock
{
	public SuperPalioModelBlock(int startOffset, int stopOffset)
	{
		super(startOffset, stopOffset);
	}
	
	@Override
	public boolean isSuperPalio()
	{
		return true;
	}
	
	@Override
	public String toString()
	{
		return "${...}";
	}

	@Override
	public PalioClassInfo getResultClass()
	{
		return null;
	}	
}
