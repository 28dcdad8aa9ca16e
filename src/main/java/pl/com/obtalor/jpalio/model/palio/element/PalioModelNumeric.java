/*
 * Represents a numeric literal, typed and parsed by whether its text has a '.': "12" becomes a
 * Long and "1.5" a BigDecimal, and getResultClass reports the matching shared class.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.math.BigDecimal;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;

public class PalioModelNumeric extends PalioModelConstant
{
	public PalioModelNumeric(int startOffset, int stopOffset, String textBetweenBounds)
	{
		super(startOffset, stopOffset, textBetweenBounds);
		// Clears the super-palio flag after the base constructor has run.
		setSuperPalio(false);
	}

	@Override
	public PalioClassInfo getResultClass()
	{
		return getName().indexOf('.') != -1 ?
				SharedPalioClassInfo.getClassBigDecimal() :
				SharedPalioClassInfo.getClassLong();
	}

	@Override
	protected Object resolveValueFormToken(String text)
	{
		// Parses getName(), not the text argument; a non-numeric name makes the Long or BigDecimal
		// constructor throw NumberFormatException.
		if (getName().indexOf('.') == -1)
		{
			return new Long(getName());
		}
		else
		{
			return new BigDecimal(getName());
		}
	}	
}
