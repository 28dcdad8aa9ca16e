/*
 * Holds a two-operand expression: an operator string between a left and a right sub-expression,
 * plus an optional result type. All fields start null and are filled through setters after
 * construction. getChildren exposes only the two operands, in source order.
 */
package pl.com.obtalor.jpalio.model.groovy.element.expression;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.model.groovy.GroovyModelElement;
import pl.com.obtalor.jpalio.model.groovy.GroovyModelExpression;
import pl.com.obtalor.jpalio.model.groovy.element.GroovyClass;

/**
 * Expressions with left value, operation and right expression
 */
public class GroovyBinaryExpression extends GroovyModelExpression {

    /**
     * Operator text as the caller supplies it; it is not part of getChildren.
     */
    private String operation;

    private GroovyModelExpression leftExpression;

    private GroovyModelExpression rightExpression;

    /**
     * Type information only; it is left out of the children list.
     */
    private GroovyClass typeClass;

    public GroovyBinaryExpression(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }


    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public GroovyModelExpression getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(GroovyModelExpression leftExpression) {
        this.leftExpression = leftExpression;
    }

    public GroovyModelExpression getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(GroovyModelExpression rightExpression) {
        this.rightExpression = rightExpression;
    }

    public GroovyClass getTypeClass() {
        return typeClass;
    }

    public void setTypeClass(GroovyClass typeClass) {
        this.typeClass = typeClass;
    }

    @Override
    public List<GroovyModelElement> getChildren() {
        // Always a two-slot list, left then right. An operand not yet set appears as null instead
        // of being skipped.
        List<GroovyModelElement> elements = new ArrayList<>(2);
        elements.add(leftExpression);
        elements.add(rightExpression);
        return elements;
    }
}
