/*
 * Models a range as a from bound and a to bound, each a child expression set after construction;
 * the constructor records only the source bounds.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyRangeExpression extends GroovyModelExpression {

	private GroovyModelExpression from;
	private GroovyModelExpression to;
	
	public GroovyRangeExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	public GroovyModelExpression getFrom() {
		return from;
	}
	
	public void setFrom(GroovyModelExpression from) {
		this.from = from;
	}
	
	public GroovyModelExpression getTo() {
		return to;
	}
	
	public void setTo(GroovyModelExpression to) {
		this.to = to;
	}

	@Override
	public List<GroovyModelElement> getChildren() {
		// Returns a new list with from before to, in that fixed order; a bound that has not been
		// set appears as null.
		List<GroovyModelElement> elements = new ArrayList<>(2);
		elements.add(from);
		elements.add(to);
		return elements;
	}
}
