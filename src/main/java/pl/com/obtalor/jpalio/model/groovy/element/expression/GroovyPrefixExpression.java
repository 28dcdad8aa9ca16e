/*
 * Models a prefix operator applied to one operand, storing the operator as text and the operand as
 * the only child. Only the source bounds come from the constructor; the operator and operand
 * arrive through the setters.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyPrefixExpression extends GroovyModelExpression {

	private String operator;
	private GroovyModelExpression expression;

	public GroovyPrefixExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public String getOperator() {
		return operator;
	}
	
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	public GroovyModelExpression getExpression() {
		return expression;
	}
	
	public void setExpression(GroovyModelExpression expression) {
		this.expression = expression;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Builds a new list per call; its single entry stays null until setExpression is called.
		List<GroovyModelElement> elements = new ArrayList<>(1);
		elements.add(expression);
		return elements;
	}
}
