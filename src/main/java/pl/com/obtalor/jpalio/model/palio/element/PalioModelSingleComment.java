/*
 * Marks a single-line comment by its bounds; its name offsets cover the whole comment and toString
 * gives a fixed marker.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelElement;

public class PalioModelSingleComment extends PalioModelElement
{
	public PalioModelSingleComment(int startOffset, int stopOffset)
	{
		setElementBounds(startOffset, stopOffset);
	}

	@Override
	public int getNameStartOffset()
	{
		return getElementStart();
	}

	@Override
	public int getNameEndOffset()
	{
		return getElementEnd();
	}
	
	@Override
	public String toString()
	{
		return "$//";
	}
}
