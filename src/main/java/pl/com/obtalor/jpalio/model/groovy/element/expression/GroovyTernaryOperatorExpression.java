/*
 * Models a conditional expression with three child expressions, the condition, the value when true
 * and the value when false, plus a separate class reference. The constructor records only the
 * source bounds; the parts come in through setters, and the class reference is not listed among
 * the children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyTernaryOperatorExpression extends GroovyModelExpression {

	private GroovyModelExpression booleanExpression;
	private GroovyModelExpression trueExpression;
	private GroovyModelExpression falseExpression;
	private GroovyClass type;
	
	public GroovyTernaryOperatorExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public GroovyModelExpression getBooleanExpression() {
		return booleanExpression;
	}
	
	public void setBooleanExpression(GroovyModelExpression booleanExpression) {
		this.booleanExpression = booleanExpression;
	}
	
	public GroovyModelExpression getTrueExpression() {
		return trueExpression;
	}
	
	public void setTrueExpression(GroovyModelExpression trueExpression) {
		this.trueExpression = trueExpression;
	}
	
	public GroovyModelExpression getFalseExpression() {
		return falseExpression;
	}
	
	public void setFalseExpression(GroovyModelExpression falseExpression) {
		this.falseExpression = falseExpression;
	}
	
	public GroovyClass getType() {
		return type;
	}
	
	public void setType(GroovyClass type) {
		this.type = type;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Children come back in a fixed order, condition, true branch, false branch, in a new list
		// on each call; any part not yet set appears as null.
		List<GroovyModelElement> elements = new ArrayList<>(3);
		elements.add(booleanExpression);
		elements.add(trueExpression);
		elements.add(falseExpression);
		return elements;
	}
}
