/*
 * Models a chain of multiplicative operations as one node, keeping operands as ordered children
 * and a parallel list of flags that marks, per operand, whether it is a multiplication.
 */
package solvitix.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

public class SuperPalioModelMultiplication extends PalioModelMultipleChildrenExpression {

    /**
     * Flag i pairs with child i, so operands should be added through addElement to keep both lists
     * the same length.
     */
    private final List<Boolean> multiplication = new ArrayList<Boolean>(2);

    public SuperPalioModelMultiplication(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
	public boolean isSuperPalio() {
        return true;
    }

    public void addElement(boolean multiplication, PalioModelExpression element) {
        super.addChild(element);
        this.multiplication.add(multiplication);
    }

	public List<Boolean> getMultiplication() {
		return multiplication;
	}

	@Override
    public String toString() {
        return "*";
    }
}
