/*
 * Models unary minus over one operand, kept as the only child expression; the constructor records
 * only the source bounds, and the operand is set later.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyUnaryMinusExpression extends GroovyModelExpression {

	private GroovyModelExpression expression;
	
	public GroovyUnaryMinusExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public GroovyModelExpression getExpression() {
		return expression;
	}
	
	public void setExpression(GroovyModelExpression expression) {
		this.expression = expression;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Fresh single-entry list on each call; the entry is null until setExpression runs.
		List<GroovyModelElement> elements = new ArrayList<>(1);
		elements.add(expression);
		return elements;
	}
}
