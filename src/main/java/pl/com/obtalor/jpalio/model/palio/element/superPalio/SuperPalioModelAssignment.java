/*
 * Models an assignment node whose left and right operands are set separately. getChildren builds a
 * two-element list from them on first use and caches it, and each setter clears that cache so the
 * next call rebuilds the list from the current operands.
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * Assignment expression.
 *
 */
public class SuperPalioModelAssignment extends PalioModelExpression {
    private PalioModelExpression leftSide;
    private PalioModelExpression rightSide;
    /**
     * Cached [leftSide, rightSide] view; null means it must be rebuilt on the next getChildren
     * call.
     */
    private List<PalioModelExpression> children;

    public SuperPalioModelAssignment(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public PalioModelExpression getLeftSide() {
        return leftSide;
    }

    public void setLeftSide(PalioModelExpression leftSide) {
        this.leftSide = leftSide;
        // Without clearing the cache, getChildren would keep returning the old left operand.
        children = null;
    }

    public PalioModelExpression getRightSide() {
        return rightSide;
    }

    public void setRightSide(PalioModelExpression rightSide) {
        this.rightSide = rightSide;
        children = null;
    }

    @Override
    public List<? extends PalioModelElement> getChildren() {
        if (children == null) {
            // If called before both setters, the list holds null entries. Arrays.asList gives a
            // fixed-size list, so callers cannot add or remove elements.
            children = Arrays.asList(leftSide, rightSide);
        }
        return children;
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    @Override
    public String toString() {
        return "=";
    }

    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        // No result class is reported for an assignment, so callers receive null and must handle
        // it.
        return null;
    }
}
