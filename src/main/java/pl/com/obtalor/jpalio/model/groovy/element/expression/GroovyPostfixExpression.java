/*
 * Models a postfix operator applied to one operand: the operator is kept as text and the operand
 * as the only child. The constructor sets only the source bounds, so both are filled in later
 * through the setters.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyPostfixExpression extends GroovyModelExpression {

	private String operator;
	private GroovyModelExpression expression;
	
	public GroovyPostfixExpression(int startOffset, int stopOffset) {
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
		// A new list is built on each call; before setExpression runs, its one entry is null.
		List<GroovyModelElement> elements = new ArrayList<>(1);
		elements.add(expression);
		return elements;
	}
}
