/*
 * Models a tuple as an ordered list of child expressions plus a class reference. The constructor
 * sets the source bounds and starts an empty list, which addExpression appends to in call order.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyTupleExpression extends GroovyModelExpression {

	private List<GroovyModelExpression> expressions;
	private GroovyClass classType;
	
	public void addExpression(GroovyModelExpression expression) {
		expressions.add(expression);
	}
	
	public GroovyTupleExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		expressions = new ArrayList<>();
	}
	
	/**
	 * Returns the live list, so changes made through it show up in the tuple.
	 */
	public List<GroovyModelExpression> getExpressions() {
		return expressions;
	}
	
	public void setExpressions(List<GroovyModelExpression> expressions) {
		// Replaces the list that addExpression and getChildren use; passing null makes both throw
		// NullPointerException.
		this.expressions = expressions;
	}
	
	public GroovyClass getClassType() {
		return classType;
	}
	
	public void setClassType(GroovyClass classType) {
		this.classType = classType;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Copies into a new list, so a caller editing the returned children leaves the tuple's own
		// list unchanged.
		List<GroovyModelElement> elements = new ArrayList<>(expressions.size());
		elements.addAll(expressions);
		return elements;
	}
}
