/*
 * Abstract base for expressions with several sub-expressions, kept in insertion order in one list
 * that subclasses fill through addChild and addChildren.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public abstract class PalioModelMultipleChildrenExpression extends PalioModelExpression
{
	private final List<PalioModelExpression> children = new ArrayList<>(3);
	
	@Override
	public List<PalioModelExpression> getChildren()
	{
		// Returns the backing list itself, so callers see later additions and can modify it.
		return children;
	}
	
	protected void addChild(PalioModelExpression parameter)
	{
		children.add(parameter);
	}
	
	protected void addChildren(List<PalioModelExpression> parameters)
	{
		children.addAll(parameters);
	}
	
}
