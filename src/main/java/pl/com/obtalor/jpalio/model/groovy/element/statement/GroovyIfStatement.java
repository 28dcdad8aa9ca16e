/*
 * Models an if statement as a condition plus the statement taken when it holds and an optional
 * else statement, over a source offset range. Both branches are typed as general statements, so a
 * branch may be a block or a single statement, and the condition accepts any expression.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyIfStatement extends GroovyModelStatement {

    private GroovyModelExpression booleanExpression;
    private GroovyModelStatement ifBlock;
    private GroovyModelStatement elseBlock;

    public GroovyIfStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getBooleanExpression() {
        return booleanExpression;
    }

    public void setBooleanExpression(GroovyModelExpression booleanExpression) {
        this.booleanExpression = booleanExpression;
    }

    public GroovyModelStatement getIfBlock() {
        return ifBlock;
    }

    public void setIfBlock(GroovyModelStatement ifBlock) {
        this.ifBlock = ifBlock;
    }

    public GroovyModelStatement getElseBlock() {
        return elseBlock;
    }

    public void setElseBlock(GroovyModelStatement elseBlock) {
        this.elseBlock = elseBlock;
    }

    /**
     * Always returns three entries in the order condition, then-branch, else-branch; with no else
     * set, the third entry is null.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(3);
        elements.add(this.booleanExpression);
        elements.add(this.ifBlock);
        elements.add(this.elseBlock);
        return elements;
    }

}
