/*
 * Models a multiplicative expression as a list of operand children plus a parallel list of
 * booleans, one per operand, recorded by addElement. The result class is Long only when every
 * operand's result class is Long; any other mix defers to the parent class.
 */
package solvitix.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelMultiplication extends PalioModelMultipleChildrenExpression {

    private final List<Boolean> multiplication;

    public SuperPalioModelMultiplication(int startOffset, int stopOffset) {
        multiplication = new ArrayList<Boolean>(2);
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    /**
     * Adding the child and its flag together keeps index i of the flag list paired with the i-th
     * child, as long as children are added only here.
     */
    public void addElement(boolean multiplication, PalioModelExpression e) {
        super.addChild(e);
        this.multiplication.add(multiplication);
    }

    public List<Boolean> getMultiplication() {
        return multiplication;
    }

    @Override
    public String toString() {
        return "*";
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        // Operands Long and Long give Long, while Long and BigDecimal fall through to super; with
        // no children the check passes and Long is returned.
        if (isOneTypeExpression(SharedPalioClassInfo.getClassLong())) {
            return SharedPalioClassInfo.getClassLong();
        } else {
            return super.getResultClass();
        }
    }

    /**
     * Compares class names and stops at the first mismatch; an exception from a child's
     * getResultClass propagates to the caller.
     */
    protected boolean isOneTypeExpression(PalioClassInfo element) throws PalioClassRegistryException {
        boolean flag = true;
        for (PalioModelExpression c : getChildren()) {
            if (!c.getResultClass().getClassName().equals(element.getClassName())) {
                flag = false;
                break;
            }
        }
        return flag;
    }
}
