/*
 * Models a return statement with the returned value and an optional label, over a source offset
 * range. The value is typed as any model element rather than an expression.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;

public class GroovyReturnStatement extends GroovyModelStatement {

    private GroovyModelElement element;
    private String statementLabel;

    public GroovyReturnStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyModelElement getElement() {
        return element;
    }

    public void setElement(GroovyModelElement element) {
        this.element = element;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Yields a new one-entry list with the returned value, or a null entry if setElement was never
     * called.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(1);
        elements.add(element);
        return elements;
    }

}
