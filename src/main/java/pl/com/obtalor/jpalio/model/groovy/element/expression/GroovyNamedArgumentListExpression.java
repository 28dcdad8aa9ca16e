/*
 * A named-argument variant of the map expression. Its entries are the name-value pairs, and
 * getChildren returns the parent's copied entry list.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

/**
 * Parameters in method calls in form <code>name : value</code>
 */
public class GroovyNamedArgumentListExpression extends GroovyMapExpression {

    public GroovyNamedArgumentListExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return super.getChildren();
    }
}
