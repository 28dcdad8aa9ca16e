package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

/**
 * The object side is typed as a class expression, so only class references can be stored as the
 * receiver here.
 */
public class GroovyPropertyExpression extends GroovyModelExpression {

	private GroovyClassExpression objectExpression;
	private GroovyModelExpression property;
	
	public GroovyPropertyExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public GroovyClassExpression getObjectExpression() {
		return objectExpression;
	}
	
	public void setObjectExpression(GroovyClassExpression objectExpression) {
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
		// Children come in source order, object then property, and either may be null if not yet
		// set.
		List<GroovyModelElement> elements = new ArrayList<>(2);
		elements.add(objectExpression);
		elements.add(property);
		return elements;
	}
}
