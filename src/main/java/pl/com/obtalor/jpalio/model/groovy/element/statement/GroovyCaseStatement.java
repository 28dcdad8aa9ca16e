/*
 * Models one case of a switch, pairing the matched expression with the block that runs for it,
 * over a source offset range; GroovySwitchStatement holds a list of these cases.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyCaseStatement extends GroovyModelStatement {

    private GroovyBlockStatement code;
    private GroovyModelExpression expression;

    public GroovyCaseStatement(int startOffset, int stopOffset) {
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
     * Builds a new two-entry list with the expression first and the code block second, so walkers
     * visit the match value before the body; an unset field appears as a null entry.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2);
        elements.add(this.expression);
        elements.add(this.code);
        return elements;
    }

}
