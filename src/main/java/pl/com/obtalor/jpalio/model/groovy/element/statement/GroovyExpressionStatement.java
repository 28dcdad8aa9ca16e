/*
 * Wraps one expression that stands as a statement, over a source offset range, and exposes it as
 * the node's only child.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyExpressionStatement extends GroovyModelStatement {

    private GroovyModelExpression expression;

    public GroovyExpressionStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    /**
     * Returns a new one-entry list holding the wrapped expression, which is a null entry if
     * setExpression was never called; callers may modify the list freely.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(1);
        elements.add(this.expression);
        return elements;
    }

}
