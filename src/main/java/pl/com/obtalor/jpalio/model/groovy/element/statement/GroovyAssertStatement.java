/*
 * Models a Groovy assert statement as a node spanning a source offset range, holding the asserted
 * condition, typed as a GroovyBooleanExpression, and an optional message expression, and exposes
 * both through getChildren for tree walks.
 */
package pl.com.obtalor.jpalio.model.groovy.element.statement;

import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelStatement;
import pl.com.obtalor.jpalio.model.groovy.element.expression.GroovyBooleanExpression;

public class GroovyAssertStatement extends GroovyModelStatement {

    private GroovyBooleanExpression booleanExpression;
    private GroovyModelExpression messageExpression;

    public GroovyAssertStatement(int startOffset, int stopOffset) {
        this.setElementBounds(startOffset, stopOffset);
    }

    public GroovyBooleanExpression getBooleanExpression() {
        return booleanExpression;
    }

    public void setBooleanExpression(GroovyBooleanExpression booleanExpression) {
        this.booleanExpression = booleanExpression;
    }

    public GroovyModelExpression getMessageExpression() {
        return messageExpression;
    }

    public void setMessageExpression(GroovyModelExpression messageExpression) {
        this.messageExpression = messageExpression;
    }

    /**
     * Takes the list from the superclass and appends the condition and then the message, so
     * walkers see inherited children first; a message that was never set is appended as a null
     * entry.
     */
    @Override
    public List<GroovyModelElement> getChildren() {
        List<GroovyModelElement> elements = super.getChildren();
        elements.add(this.booleanExpression);
        elements.add(this.messageExpression);
        return elements;
    }

}
