/*
 * Models one catch clause: the caught parameter, the block that handles it and an optional
 * statement label, over a source offset range. GroovyTryCatchStatement holds a list of these and
 * includes them in its own children.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyParameter;

public class GroovyCatchStatement extends GroovyModelStatement {

    private GroovyParameter variable;
    private GroovyBlockStatement code;
    private String statementLabel;

    public GroovyCatchStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyParameter getVariable() {
        return variable;
    }

    public void setVariable(GroovyParameter variable) {
        this.variable = variable;
    }

    public GroovyBlockStatement getCode() {
        return code;
    }

    public void setCode(GroovyBlockStatement code) {
        this.code = code;
    }

    public String getStatementLabel() {
        return statementLabel;
    }

    public void setStatementLabel(String statementLabel) {
        this.statementLabel = statementLabel;
    }

    /**
     * Returns a new list with the parameter before the handler block; the statement label is a
     * string, not a model element, so it is left out.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = new ArrayList<GroovyModelElement>(2);
        elements.add(this.variable);
        elements.add(this.code);
        return elements;
    }

}
