/*
 * Represents a method pointer expression as a leaf. It keeps only its start and stop offsets and
 * returns the immutable empty list from getChildren.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyMethodPointerExpression extends GroovyModelExpression {

    public GroovyMethodPointerExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
