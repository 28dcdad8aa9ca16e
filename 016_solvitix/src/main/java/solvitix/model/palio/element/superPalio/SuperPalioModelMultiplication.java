/*
 * Models a multiplicative expression as operands, each added together with a boolean flag kept in
 * a parallel list, and reports Long when every operand is Long.
 */
package solvitix.model.palio.element.superPalio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.ElementTypeComparator;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelMultiplication extends PalioModelMultipleChildrenExpression {

	/**
	 * One flag per child, at the same index; getMultiplication returns this live list, not a copy.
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
		addChild(element);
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
		// Any operand of another type, such as a BigDecimal, sends the type lookup to the
		// superclass.
		if (ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassLong(), getChildren())) {
			return SharedPalioClassInfo.getClassLong();
		}
		return super.getResultClass();
	}
}
