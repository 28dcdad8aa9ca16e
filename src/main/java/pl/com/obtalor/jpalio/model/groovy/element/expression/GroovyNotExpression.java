/*
 * A boolean-expression subtype for logical negation. It keeps the negated operand in its own field
 * and reports only that field as a child.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyNotExpression extends GroovyBooleanExpression {

    /**
     * Separate from the inherited expression field. getChildren uses only this one, so the operand
     * has to be set through setNegatedExpression to appear as a child.
     */
    GroovyModelExpression negatedExpression;

    public GroovyNotExpression(int startOffset, int stopOffset) {
        super(startOffset, stopOffset);
    }

    public GroovyModelExpression getNegatedExpression() {
        return negatedExpression;
    }

    public void setNegatedExpression(GroovyModelExpression negatedExpression) {
        this.negatedExpression = negatedExpression;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(negatedExpression);
        return elements;
    }
}
