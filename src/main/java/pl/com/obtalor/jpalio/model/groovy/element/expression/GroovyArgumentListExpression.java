/*
 * Represents method-call arguments on top of the tuple expression, and reports no children to tree
 * walks.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

/**
 * Arguments in method calls
 */
public class GroovyArgumentListExpression extends GroovyTupleExpression {

    public GroovyArgumentListExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Always returns the immutable empty list.
        return Collections.emptyList();
    }
}
