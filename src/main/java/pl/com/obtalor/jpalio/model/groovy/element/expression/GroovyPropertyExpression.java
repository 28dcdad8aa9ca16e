/*
 * Models property access as two child expressions, the receiver and the property, both set after
 * construction; the constructor records only the source bounds.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

/**
 * Property access split into its receiver, any expression, and the property.
 */
public class GroovyPropertyExpression extends GroovyModelExpression {

	/**
	 * Receiver expression; getChildren lists it before the property.
	 */
	private GroovyModelExpression objectExpression;
	private GroovyModelExpression property;
	
	public GroovyPropertyExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public GroovyModelExpression getObjectExpression() {
		return objectExpression;
	}
	
	public void setObjectExpression(GroovyModelExpression objectExpression) {
		this.objectExpression = objectExpression;
	}

	public GroovyModelExpression getProperty() {
		return property;
	}
	
	public void setProperty(GroovyModelExpression property) {
		this.property = property;
	}
	
	@Override
	public List<GroovyModelElement> getChildren() {
		// Fresh list on each call, receiver first and property second; a slot whose setter has not
		// run holds null.
		List<GroovyModelElement> elements = new ArrayList<>(2);
		elements.add(objectExpression);
		elements.add(property);
		return elements;
	}
}
