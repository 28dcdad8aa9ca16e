/*
 * Models a method called on a local variable; its name is the text before the first '(' and its
 * name offsets cover the whole element.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelMethodInvokedOnLocalVariable extends PalioModelParametrizedExpression
{
	public PalioModelMethodInvokedOnLocalVariable(int startOffset, int stopOffset, String text)
	{
		setElementBounds(startOffset, stopOffset);
		setName(findMethodName(text));
	}
	
	private static String findMethodName(String text)
	{
		// The text must contain '(': otherwise indexOf returns -1 and substring throws.
		return text.substring(0, text.indexOf("("));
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
		return getName();
	}	
}
