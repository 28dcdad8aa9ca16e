/*
 * Models a bitwise complement applied to one operand. It reports the operator symbol as its name
 * and the operand as its only child.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;

public class GroovyBitwiseNegationExpression extends GroovyModelExpression {

    public static final String OPERATOR = "~";

    private GroovyModelExpression expression;

    public GroovyBitwiseNegationExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    /**
     * Returns the constant tilde, whatever name the superclass may store.
     */
    @Override
    public String getName() {
        return OPERATOR;
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // A single-element list; it holds null until setExpression has been called.
        List<GroovyModelElement> elements = new ArrayList<>(1);
        elements.add(expression);
        return elements;
    }
}
