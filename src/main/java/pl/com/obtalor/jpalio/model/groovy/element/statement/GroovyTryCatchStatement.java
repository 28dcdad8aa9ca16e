/*
 * Models a try statement: the guarded block, the ordered list of GroovyCatchStatement clauses, an
 * optional finally statement and a label, over a source offset range. Each catch clause reports
 * its own parameter and handler through its getChildren, so a tree walk reaches them in two steps.
 * The catch list starts null and must be set before getChildren is called.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyTryCatchStatement extends GroovyModelStatement {

    private GroovyBlockStatement tryStatement;
    private List<GroovyCatchStatement> catchStatements;
    private GroovyModelStatement finallyStatement;
    private String statementLabel;

    public GroovyTryCatchStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyBlockStatement getTryStatement() {
        return tryStatement;
    }

    public void setTryStatement(GroovyBlockStatement tryStatement) {
        this.tryStatement = tryStatement;
    }

    public List<GroovyCatchStatement> getCatchStatements() {
        return catchStatements;
    }

    public void setCatchStatements(List<GroovyCatchStatement> catchStatements) {
        this.catchStatements = catchStatements;
    }

    public GroovyModelStatement getFinallyStatement() {
        return finallyStatement;
    }

    public void setFinallyStatement(GroovyModelStatement finallyStatement) {
        this.finallyStatement = finallyStatement;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Orders the result as try block, every catch in list order, then finally; two catches give
     * four entries, the last null when there is no finally.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2 + this.catchStatements.size());
        elements.add(this.tryStatement);
        elements.addAll(this.catchStatements);
        elements.add(this.finallyStatement);
        return elements;
    }

}
