/*
 * Holds the argument expressions of a call in source order; its name offsets equal its own bounds,
 * so the whole bracketed span counts as its name.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelParameterContainer extends PalioModelElement
{
	private final List<PalioModelExpression> parameters = new ArrayList<>(3);
	
	public PalioModelParameterContainer(int startOffset, int stopOffset)
	{
		setElementBounds(startOffset, stopOffset);
	}
	
	@Override
	public List<PalioModelExpression> getChildren()
	{
		// Returns the live list, the same one addChild appends to, so callers see every argument
		// added later.
		return parameters;
	}
	
	public void addChild(PalioModelExpression parameter)
	{
		parameters.add(parameter);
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
		return "(...)";
	}	
}
