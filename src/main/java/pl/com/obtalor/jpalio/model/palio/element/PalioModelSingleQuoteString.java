/*
 * Models a single-quoted string literal by its bounds only; it always reports the shared String
 * class, and its name offsets span the whole literal.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelSingleQuoteString extends PalioModelExpression
{
	public PalioModelSingleQuoteString(int startOffset, int stopOffset)
	{
		setElementBounds(startOffset, stopOffset);
	}
	
	@Override
	public PalioClassInfo getResultClass()
	{
		return SharedPalioClassInfo.getClassString();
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
		// Returns a fixed marker rather than the string's content, which this element does not
		// store.
		return "''";
	}	
}
