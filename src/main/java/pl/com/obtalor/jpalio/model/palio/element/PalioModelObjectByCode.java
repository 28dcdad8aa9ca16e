/*
 * Models an object reference written as a two-character prefix, then a name, then optional
 * parameters. The constructor takes the name from index 2, and the offset getters place it two
 * characters after the element start. getRelativeNameStartOffset and getNameStartOffset must
 * therefore agree on that prefix length.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelObjectByCode extends PalioModelParametrizedExpression
{
	public PalioModelObjectByCode(int startOffset, int stopOffset, String textBetweenBounds)
	{
		setElementBounds(startOffset, stopOffset);
		setName(findName(textBetweenBounds));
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
		// Returns -2 when no name was found; with element start 40 and name "news.list", the name
		// starts at 42 and ends at 51.
		return text == null || text.length() == 0 ? -2 : (getNameStartOffset() + getName().length());
	}
	
	/**
	 * The name ends at '(' or at any character other than a letter, digit, '_' or '.'; if the text
	 * ends first, the rest of the text is the name. Text of two characters or fewer yields null,
	 * since the loop never runs.
	 */
	protected String findName(String textBetweenBounds)
	{
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0)
		{
			return null;
		}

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
				text.charAt(i) != '_' &&
				text.charAt(i) != '.');
	}
	
	@Override
	public String toString()
	{
		return getName();
	}	
}
