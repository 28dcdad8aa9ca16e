/*
 * Models an array expression with two ordered lists of sub-expressions, the element initialisers
 * and the size expressions, plus an optional element type. Builders append items through the add
 * methods or replace a whole list through the setters. getChildren then joins both lists into one
 * new list, with the initialisers first.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

public class GroovyArrayExpression extends GroovyModelExpression {
    /**
     * Not final: setExpressions replaces the list object, so a list taken earlier from the getter
     * is no longer the live one.
     */
    private List<GroovyModelExpression> expressions;
    private List<GroovyModelExpression> sizeExpression;
    /**
     * A type attribute only; getChildren leaves it out.
     */
    private GroovyClass elementType;

    public GroovyArrayExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
        // Both lists start empty with room for one item, so getChildren finds real lists unless a
        // setter has passed null.
        expressions = new ArrayList<>(1);
        sizeExpression = new ArrayList<>(1);
    }

    public void addExpression(GroovyModelExpression expression) {
        expressions.add(expression);
    }

    public void addSizeExpression(GroovyModelExpression expression) {
        sizeExpression.add(expression);
    }

    public List<GroovyModelExpression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<GroovyModelExpression> expressions) {
        this.expressions = expressions;
    }

    public List<GroovyModelExpression> getSizeExpression() {
        return sizeExpression;
    }

    public void setSizeExpression(List<GroovyModelExpression> sizeExpression) {
        this.sizeExpression = sizeExpression;
    }

    public GroovyClass getElementType() {
        return elementType;
    }

    public void setElementType(GroovyClass elementType) {
        this.elementType = elementType;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // The list is sized to the combined count. For example, 2 initialisers and 1 size
        // expression give 3 entries, in the order init, init, size.
        List<GroovyModelElement> elements = new ArrayList<>(expressions.size() + sizeExpression.size());
        elements.addAll(expressions);
        elements.addAll(sizeExpression);
        return elements;
    }
}
