/*
 * Models a chain of additions and subtractions as one node: operands are kept as ordered children,
 * and a parallel list of flags records for each operand whether it is added or subtracted.
 */
package solvitix.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

/**
 * This element represents addition and subtraction expressions.
 *
 */
public class SuperPalioModelAdditive extends PalioModelMultipleChildrenExpression {

    /**
     * Flag i belongs to child i, so operands must be added through addElement to keep the two
     * lists aligned.
     */
    private final List<Boolean> positive = new ArrayList<Boolean>(2);

    public SuperPalioModelAdditive(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
	public boolean isSuperPalio() {
        return true;
    }

    public void addElement(boolean positive, PalioModelExpression element) {
        super.addChild(element);
        this.positive.add(positive);
    }

	public List<Boolean> getPositive() {
		return positive;
	}

	@Override
    public String toString() {
        return "+";
    }
}
