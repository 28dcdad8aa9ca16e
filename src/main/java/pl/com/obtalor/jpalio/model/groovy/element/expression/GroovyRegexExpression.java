/*
 * Models a regex expression as a leaf that records only its source bounds and holds no
 * sub-expressions.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyRegexExpression extends GroovyModelExpression {

	public GroovyRegexExpression(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}
	
	@Override
	public List<GroovyModelElement> getChildren() {
		// Shared immutable empty list; callers cannot add to it.
		return Collections.emptyList();
	}
}
