/*
 * Models a while loop by its condition, typed as a GroovyBooleanExpression, the loop block and an
 * optional statement label, over a source offset range.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;

public class GroovyWhileStatement extends GroovyModelStatement {

    /**
     * Narrower than the condition of GroovyIfStatement, which accepts any expression.
     */
    private GroovyBooleanExpression booleanExpression;
    private GroovyBlockStatement loopBlock;
    private String statementLabel;

    public GroovyWhileStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyBooleanExpression getBooleanExpression() {
        return booleanExpression;
    }

    public void setBooleanExpression(GroovyBooleanExpression booleanExpression) {
        this.booleanExpression = booleanExpression;
    }

    public GroovyBlockStatement getLoopBlock() {
        return loopBlock;
    }

    public void setLoopBlock(GroovyBlockStatement loopBlock) {
        this.loopBlock = loopBlock;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Returns a new list with the condition before the loop block, so a walker visits the test
     * before the body; the label string is left out, and an unset condition or block appears as a
     * null entry.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2);
        elements.add(this.booleanExpression);
        elements.add(this.loopBlock);
        return elements;
    }

}
