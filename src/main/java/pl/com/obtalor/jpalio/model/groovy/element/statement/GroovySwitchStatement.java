/*
 * Models a switch statement: the expression being switched on, an ordered list of
 * GroovyCaseStatement nodes and an optional default statement, over a source offset range. The
 * case list starts null and must be supplied through setCaseStatements before getChildren is used.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovySwitchStatement extends GroovyModelStatement {

    private GroovyModelExpression expression;
    private List<GroovyCaseStatement> caseStatements;
    private GroovyModelStatement defaultStatement;

    public GroovySwitchStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelExpression getExpression() {
        return expression;
    }

    public void setExpression(GroovyModelExpression expression) {
        this.expression = expression;
    }

    public List<GroovyCaseStatement> getCaseStatements() {
        return caseStatements;
    }

    public void setCaseStatements(List<GroovyCaseStatement> caseStatements) {
        this.caseStatements = caseStatements;
    }

    public GroovyModelStatement getDefaultStatement() {
        return defaultStatement;
    }

    public void setDefaultStatement(GroovyModelStatement defaultStatement) {
        this.defaultStatement = defaultStatement;
    }

    /**
     * Sizes the list as the cases plus two slots, then orders it as selector, each case in list
     * order, default last; for three cases the result has five entries, the last null when no
     * default was set.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2 + this.caseStatements.size());
        elements.add(this.expression);
        elements.addAll(this.caseStatements);
        elements.add(this.defaultStatement);
        return elements;
    }

}
