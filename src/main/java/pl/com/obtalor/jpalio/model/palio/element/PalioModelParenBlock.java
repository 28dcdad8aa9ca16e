/*
 * Models a parenthesised block whose children may be any model elements, not only expressions,
 * kept in the order they were added. Its result is always the shared Palio-code class, and its
 * name offsets span the whole block.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelParenBlock extends PalioModelExpression
{
	private final List<PalioModelElement> children = new ArrayList<>();
	
	@Override
	public List<PalioModelElement> getChildren()
	{
		// Live backing list, shared by addChild and by every caller of getChildren.
		return children;
	}
	
	public void addChild(PalioModelElement parameter)
	{
		children.add(parameter);
	}

	public PalioModelParenBlock(int startOffset, int stopOffset)
	{
		setElementBounds(startOffset, stopOffset);
	}
	
	@Override
	public PalioClassInfo getResultClass()
	{
		// Reports code rather than a value type, whatever the children hold.
		return SharedPalioClassInfo.getClassPalioCode();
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
