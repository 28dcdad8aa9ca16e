/*
 * Models a synchronized statement by the expression supplying the lock object and the block
 * guarded by it, over a source offset range; both are set after construction through their
 * setters.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovySynchronizedStatement extends GroovyModelStatement {

    private GroovyBlockStatement code;
    private GroovyModelExpression expression;

    public GroovySynchronizedStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyBlockStatement getCode() {
        return code;
    }

    public void setCode(GroovyBlockStatement code) {
        this.code = code;
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    /**
     * Returns a new two-entry list with the lock expression before the block, the order they
     * appear in source; unset parts show up as null entries.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2);
        elements.add(this.expression);
        elements.add(this.code);
        return elements;
    }

}
