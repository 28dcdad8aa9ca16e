/*
 * Wraps one sub-expression used as a boolean condition and exposes it as the only child.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyBooleanExpression extends GroovyModelExpression {

    /**
     * Package-private rather than private, so classes in the same package can reach it directly.
     */
    GroovyModelExpression expression;

    public GroovyBooleanExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // The list holds null if the operand was never set.
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(expression);
        return elements;
    }
}
