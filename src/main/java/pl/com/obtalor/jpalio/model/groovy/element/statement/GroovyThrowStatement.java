/*
 * Models a throw statement by the thrown expression and an optional statement label, over a source
 * offset range; only the expression counts as a child.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyThrowStatement extends GroovyModelStatement {

    private GroovyModelExpression expression;
    private String statementLabel;

    public GroovyThrowStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Builds a fresh one-entry list, so changing it leaves the node alone; the label is a string
     * and is not included, and an unset expression is a null entry.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(1);
        elements.add(this.expression);
        return elements;
    }

}
