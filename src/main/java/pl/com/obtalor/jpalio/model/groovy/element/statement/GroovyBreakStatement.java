/*
 * Models a break statement over a source offset range, carrying the target label and a separate
 * label attached to the statement itself, both plain strings that may stay null.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyBreakStatement extends GroovyModelStatement {

    private String label;
    private String statementLabel;

    public GroovyBreakStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Returns a shared immutable empty list, so callers must not add to it; a break has no child
     * nodes.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        return Collections.emptyList();
    }
}
