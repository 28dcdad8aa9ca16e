/*
 * Models an assignment with a left and a right side, exposing them as a two-element child list
 * that is built lazily and discarded whenever either side is replaced, so the next getChildren
 * call reflects the current sides.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

public class SuperPalioModelAssignment extends PalioModelExpression {

    private PalioModelExpression leftSide;
    private PalioModelExpression rightSide;
    private List<PalioModelExpression> children;

    public SuperPalioModelAssignment(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public PalioModelExpression getLeftSide() {
        return leftSide;
    }

    public void setLeftSide(PalioModelExpression leftSide) {
        this.leftSide = leftSide;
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
		if(children == null) {
			// Arrays.asList gives a fixed-size list that holds null for a side never set; the
			// order is left then right.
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
}
