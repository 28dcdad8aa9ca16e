/*
 * Marks a multi-line comment by its bounds alone; its name offsets span the whole comment and
 * toString returns a fixed marker.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelElement;

public class PalioModelMultiComment extends PalioModelElement
{
	public PalioModelMultiComment(int startOffset, int stopOffset)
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
		return "$/*";
	}
}
