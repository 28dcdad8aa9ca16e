/*
 * Models a multiplication/division expression as ordered operand children plus a parallel list of
 * boolean flags. addElement appends a child and its flag together so their indexes match.
 * getResultClass reports Long when the Long test passes over the children and otherwise defers to
 * the parent's rule.
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.ElementTypeComparator;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMultipleChildrenExpression;

/**
 * Binary multiplication/division operator.
 *
 */
public class SuperPalioModelMultiplication extends PalioModelMultipleChildrenExpression {
    /**
     * One flag per operand, appended in step with the children by addElement; the capacity of 2 is
     * only an initial size.
     */
    private final List<Boolean> multiplication = new ArrayList<>(2);

    public SuperPalioModelMultiplication(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    /**
     * The parameter shadows the field, which is why the list is reached through
     * this.multiplication.
     */
    public void addElement(boolean multiplication, PalioModelExpression element) {
        addChild(element);
        this.multiplication.add(multiplication);
    }

    /**
     * Returns the internal list itself, not a copy, so caller edits affect this node.
     */
    public List<Boolean> getMultiplication() {
        return multiplication;
    }

    @Override
    public String toString() {
        return "*";
    }

    /**
     * Only the Long test is made here, unlike the additive node, so String or BigDecimal operands
     * fall through to the parent's rule.
     */
    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        if (ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassLong(), getChildren())) {
            return SharedPalioClassInfo.getClassLong();
        } else {
            return super.getResultClass();
        }
    }
}
