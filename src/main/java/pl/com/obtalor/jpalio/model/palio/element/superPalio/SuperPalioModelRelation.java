/*
 * Models a binary comparison whose operator kind is fixed at construction and whose two operands
 * are set separately. getChildren caches [left, right] and each setter clears that cache. toString
 * returns the operator's source symbol, and the result class is Boolean for every operator.
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * Relational operators.
 *
 */
public class SuperPalioModelRelation extends PalioModelExpression {
    /**
     * Each constant carries the source symbol that toString returns for the node.
     */
    public enum Operator {
        GREATER(">"),
        GREATER_EQUALS(">="),
        EQUALS("=="),
        NOT_EQUALS("!="),
        LESSER_EQUALS("<="),
        LESSER("<");

        private String operator;

        Operator(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }
    }

    /**
     * Fixed for the life of the node, while the operands may be replaced through their setters.
     */
    private final Operator operatorType;
    private PalioModelExpression leftExpression;
    private PalioModelExpression rightExpression;
    private List<PalioModelExpression> children;

    public SuperPalioModelRelation(int startOffset, int stopOffset, Operator type) {
        setElementBounds(startOffset, stopOffset);
        operatorType = type;
    }

    public void setLeftExpression(PalioModelExpression leftExpression) {
        this.leftExpression = leftExpression;
        // Clearing the cache makes the next getChildren call pick up the new left operand.
        children = null;
    }

    public void setRightExpression(PalioModelExpression rightExpression) {
        this.rightExpression = rightExpression;
        children = null;
    }

    @Override
    public List<? extends PalioModelElement> getChildren() {
        if (children == null) {
            // The order is left then right, and unset operands appear as null entries in this
            // fixed-size list.
            children = Arrays.asList(leftExpression, rightExpression);
        }
        return children;
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    @Override
    public String toString() {
        // For example, LESSER_EQUALS prints "<="; getName is not overridden here, unlike the
        // logical nodes.
        return operatorType.getOperator();
    }

    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        // Boolean is returned for every operator without inspecting the operand types.
        return SharedPalioClassInfo.getClassBoolean();
    }
}
