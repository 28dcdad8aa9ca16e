/*
 * Models an additive expression as a list of operand children plus a parallel list of booleans,
 * one per operand, recorded by addElement. The result class is chosen by checking whether every
 * operand has the same result class, trying String, then Long, then BigDecimal, and otherwise
 * deferring to the parent class.
 */
package solvitix.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelAdditive extends PalioModelMultipleChildrenExpression {

    private final List<Boolean> positive;

    public SuperPalioModelAdditive(int startOffset, int stopOffset) {
        positive = new ArrayList<Boolean>(2);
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
    public void addElement(boolean positive, PalioModelExpression e) {
        super.addChild(e);
        this.positive.add(positive);
    }

    public List<Boolean> getPositive() {
        return positive;
    }

    @Override
    public String toString() {
        return "+";
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
        // Operands String and String give String and Long and Long give Long, while String and
        // Long match none of the three checks and fall through to super; with no children the
        // first check passes and String is returned.
        if (isOneTypeExpression(SharedPalioClassInfo.getClassString())) {
            return SharedPalioClassInfo.getClassString();
        } else if (isOneTypeExpression(SharedPalioClassInfo.getClassLong())) {
            return SharedPalioClassInfo.getClassLong();
        } else if (isOneTypeExpression(SharedPalioClassInfo.getClassBigDecimal())) {
            return SharedPalioClassInfo.getClassBigDecimal();
        } else {
            return super.getResultClass();
        }
    }

    /**
     * Compares class names, not class info objects; any exception from a child's getResultClass
     * propagates, and an empty child list yields true.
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
