/*
 * Represents an empty expression slot in the model. The only data it receives is its start and
 * stop offsets, and getChildren returns the immutable empty list.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyEmptyExpression extends GroovyModelExpression {

    public GroovyEmptyExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
