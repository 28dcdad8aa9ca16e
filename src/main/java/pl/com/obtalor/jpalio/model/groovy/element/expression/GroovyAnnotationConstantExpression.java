/*
 * Models a constant inside an annotation as a leaf: the superclass keeps its offsets and text, and
 * this class reports no children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;

public class GroovyAnnotationConstantExpression extends GroovyConstantExpression {

    public GroovyAnnotationConstantExpression(int startOffset, int stopOffset, String textContent) {
        super(startOffset, stopOffset, textContent);
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Returns the immutable empty list, so tree walks stop at this node.
        return Collections.emptyList();
    }
}
