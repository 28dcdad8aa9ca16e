/*
 * Model expression for a super-Palio assignment with separately set left and right sides, shown as
 * "=" and reporting no result class. Its children are the two sides in left-then-right order. That
 * list is built on first request and cached; each setter drops the cache so the next request
 * rebuilds it.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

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
		// Dropping the cache makes the next getChildren call include the new side.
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
		if (children == null)
			children = Arrays.asList(leftSide, rightSide);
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
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return null;
	}
}
