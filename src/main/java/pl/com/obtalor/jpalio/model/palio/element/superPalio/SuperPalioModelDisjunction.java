/*
 * Models a logical-or node whose operands are stored by the multiple-children parent. Its result
 * class is Boolean whatever the operand types, and its name joins the first two operands' names
 * around "||".
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMultipleChildrenExpression;

/**
 * Logical 'or' ('||') operator.
 *
 */
public class SuperPalioModelDisjunction extends PalioModelMultipleChildrenExpression {
    public SuperPalioModelDisjunction(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    /**
     * Both child-adding overrides only delegate to the parent and leave its behaviour unchanged.
     */
    @Override
    public void addChild(PalioModelExpression parameter) {
        super.addChild(parameter);
    }

    @Override
    public void addChildren(List<PalioModelExpression> parameters) {
        super.addChildren(parameters);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    @Override
    public String toString() {
        return "||";
    }

    /**
     * Only children 0 and 1 are read, so operands a and b give "a||b". Any further child is left
     * out, and with fewer than two children the list lookup throws IndexOutOfBoundsException.
     */
    @Override
    public String getName() {
        return getChildren().get(0).getName() + toString() + getChildren().get(1).getName();
    }

    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        // Boolean is returned without inspecting the children.
        return SharedPalioClassInfo.getClassBoolean();
    }
}
