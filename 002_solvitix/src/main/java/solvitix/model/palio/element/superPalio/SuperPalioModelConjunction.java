/*
 * Models a logical AND node whose operands are the inherited children; its display name joins the
 * first two operands around the operator, and its result type is boolean whatever the operands
 * are.
 */
package solvitix.model.palio.element.superPalio;

import java.util.List;

import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelConjunction extends PalioModelMultipleChildrenExpression {

    public SuperPalioModelConjunction(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

	@Override
	public boolean isSuperPalio() {
		return true;
	}

	@Override
	public void addChild(PalioModelExpression parameter) {
		super.addChild(parameter);
	}

	@Override
	public void addChildren(List<PalioModelExpression> parameters) {
		super.addChildren(parameters);
	}

	@Override
	public String toString() {
		return "&&";
	}

    @Override
	public String getName() {
        // Uses each child's toString rather than getName, ignores any child past the second, and
        // throws on a list with fewer than two; e.g. children printing a and b give a&&b.
        return getChildren().get(0) + toString() + getChildren().get(1);
    }

	@Override
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return SharedPalioClassInfo.getClassBoolean();
	}
}
