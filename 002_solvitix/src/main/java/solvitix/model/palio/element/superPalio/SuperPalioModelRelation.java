/*
 * Models a binary comparison whose operator is chosen at construction from a fixed set of six
 * symbols. The two operands are set separately and returned as a lazily built child list that each
 * setter invalidates, while toString yields the operator's source symbol and the result type is
 * always boolean.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelRelation extends PalioModelExpression {

    /**
     * Each constant carries the symbol it is printed as, e.g. LESSER_EQUALS maps to <=.
     */
    public enum Operator {
        GREATER(">"),
        GREATER_EQUALS(">="),
        EQUALS("=="),
        NOT_EQUALS("!="),
        LESSER_EQUALS("<="),
        LESSER("<");

        private String operator;

        Operator(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }
    }

    private final Operator operatorType;

    private PalioModelExpression leftExpression;
    private PalioModelExpression rightExpression;
    private List<PalioModelExpression> children;


    public SuperPalioModelRelation(int startOffset, int stopOffset, Operator type) {
        setElementBounds(startOffset, stopOffset);
        // Must be non-null because toString reads its symbol.
        operatorType = type;
    }

    public void setLeftExpression(PalioModelExpression leftExpression) {
        this.leftExpression = leftExpression;
        children = null;
    }

    public void setRightExpression(PalioModelExpression rightExpression) {
        this.rightExpression = rightExpression;
        children = null;
    }

	@Override
	public List<? extends PalioModelElement> getChildren() {
		if(children == null) {
			// Left before right; an operand not yet set appears as null in the fixed-size list.
			children = Arrays.asList(leftExpression, rightExpression);
		}
		return children;
	}

	@Override
    public boolean isSuperPalio() {
        return true;
    }

    @Override
    public String toString() {
        return operatorType.getOperator();
    }

	@Override
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return SharedPalioClassInfo.getClassBoolean();
	}
}
