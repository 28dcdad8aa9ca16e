/*
 * Represents an attribute access as a property-expression subtype that hides all children, so tree
 * walks treat it as a leaf.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyAttributeExpression extends GroovyPropertyExpression {
    public GroovyAttributeExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
