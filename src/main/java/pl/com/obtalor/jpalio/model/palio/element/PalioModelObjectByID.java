/*
 * Models an object reference by identifier: a two-character prefix, a name of letters, digits or
 * '_', then parameters. Unlike the by-code element, a '.' ends the name. The constructor sets the
 * name first, then bounds the inherited parameters element from the name end to the element end.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelObjectByID extends PalioModelParametrizedExpression
{
	public PalioModelObjectByID(int startOffset, int stopOffset, String textBetweenBounds)
	{
		setElementBounds(startOffset, stopOffset);
		setName(findName(textBetweenBounds));
		// Must come after setName, because getNameEndOffset reads the name; with no name it
		// returns -2, which then becomes the parameters' start.
		this.parameters.setElementBounds(getNameEndOffset(), getElementEnd());
	}
	
	@Override
	public int getNameStartOffset()
	{
		return getElementStart() + 2;
	}
	
	@Override
	public int getNameEndOffset()
	{
		String text = getName();
		return text == null || text.length() == 0 ? -2 : (getNameStartOffset() + getName().length());
	}
	
	private String findName(String textBetweenBounds)
	{
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0)
		{
			return null;
		}

		// A prefix plus "15(a)" stops at '(' and gives "15"; a prefix plus "15" reaches the end of
		// the text and also gives "15".
		for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++)
		{
			if (isNameEndOffset(textBetweenBounds, i))
			{
				return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
			}
			else if (i + 1 == textBetweenBounds.length())
			{
				return textBetweenBounds.substring(getRelativeNameStartOffset(), i + 1);
			}
		}
		return null;
	}
	
	public int getRelativeNameStartOffset()
	{
		return 2;
	}
	
	private static boolean isNameEndOffset(String text, int i)
	{
		return text.charAt(i) == '(' ||
				(!Character.isDigit(text.charAt(i)) &&
				!Character.isLetter(text.charAt(i)) &&
				text.charAt(i) != '_');
	}
	
	@Override
	public String toString()
	{
		return getName();
	}	
}
