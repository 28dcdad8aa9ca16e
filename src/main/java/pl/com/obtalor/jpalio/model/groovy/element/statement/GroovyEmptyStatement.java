/*
 * Models an empty statement covering a source offset range, with an optional label as its only
 * data.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyEmptyStatement extends GroovyModelStatement {

    private String statementLabel;

    public GroovyEmptyStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * No children: the result is an immutable empty list, and the label string is not a model
     * element.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }

}
