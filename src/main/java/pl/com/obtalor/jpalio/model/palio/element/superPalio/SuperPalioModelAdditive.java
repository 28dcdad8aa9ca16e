/*
 * Models an addition/subtraction expression as an ordered list of operand children plus a parallel
 * list of sign flags. addElement appends a child and its flag together, so flag i in getPositive
 * belongs to child i. getResultClass picks a result type by running ElementTypeComparator tests
 * over the children in a fixed order and falls back to the parent's rule when no test passes.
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
 * Binary addition/subtraction operator.
 *
 */
public class SuperPalioModelAdditive extends PalioModelMultipleChildrenExpression {
    /**
     * One sign flag per operand, kept in the same order as the children; the initial capacity of 2
     * only sizes the backing array and does not limit the count.
     */
    private final List<Boolean> positive = new ArrayList<>(2);

    public SuperPalioModelAdditive(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    /**
     * The child and its flag are appended in one call so the two lists keep equal length and
     * matching indexes.
     */
    public void addElement(boolean isPositive, PalioModelExpression element) {
        addChild(element);
        positive.add(isPositive);
    }

    /**
     * Returns the internal list itself, so a caller that edits it changes this node's signs.
     */
    public List<Boolean> getPositive() {
        return positive;
    }

    @Override
    public String toString() {
        return "+";
    }

    /**
     * An empty flag list also yields true, as it does before any addElement call.
     */
    public boolean isAllPositive() {
        for (boolean sign : positive) {
            if (!sign) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests run in order String, then Long, then the BigDecimal/Long pair, and the first that
     * passes wins. Children that pass the String test therefore yield String even if a later test
     * would also pass.
     */
    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        if (ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassString(), getChildren())) {
            return SharedPalioClassInfo.getClassString();
        } else if (ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassLong(), getChildren())) {
            return SharedPalioClassInfo.getClassLong();
        } else {
            List<PalioClassInfo> classToCompare = new ArrayList<>();
            classToCompare.add(SharedPalioClassInfo.getClassBigDecimal());
            classToCompare.add(SharedPalioClassInfo.getClassLong());
            if (ElementTypeComparator.isSameTypeExpression(classToCompare, getChildren())) {
                return SharedPalioClassInfo.getClassBigDecimal();
            } else {
                return super.getResultClass();
            }
        }
    }
}
