/*
 * Represents a field access expression that stores only its source offsets. It has no fields of
 * its own and returns the immutable empty list as its children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyFieldExpression extends GroovyModelExpression {

    public GroovyFieldExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
