/*
 * Models a logical NOT of a single expression fixed at construction; the operand is exposed as a
 * one-element child list, the name prefixes the operator to the operand, and the result type is
 * always boolean.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Collections;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelNegation extends PalioModelExpression {

    private final PalioModelExpression expression;
    private List<PalioModelExpression> children;

    public SuperPalioModelNegation(PalioModelExpression expression, int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
        this.expression = expression;
    }

	public boolean isSuperPalio() {
		return true;
	}

	public PalioModelExpression getExpression() {
		return expression;
	}

	@Override
	public List<PalioModelExpression> getChildren() {
        if(children == null) {
            // Built once and never reset, which holds because the operand field is final; the
            // singleton list cannot be modified.
            children = Collections.singletonList(expression);
        }
        return children;
	}

	@Override
    public String toString() {
        return "!";
    }

    @Override
    public String getName() {
        // Concatenates the operand's toString, so an operand printing x yields !x.
        return toString() + getChildren().get(0);
    }

	@Override
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return SharedPalioClassInfo.getClassBoolean();
	}
}
