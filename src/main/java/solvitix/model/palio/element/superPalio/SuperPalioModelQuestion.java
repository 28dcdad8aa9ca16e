/*
 * Models a conditional expression with a condition and two result branches, each set separately.
 * The three are exposed as a child list built on demand in condition, true, false order and
 * invalidated by every setter, while the result type comes from the branches alone.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

public class SuperPalioModelQuestion extends PalioModelExpression {

    private PalioModelExpression condition;
    private PalioModelExpression trueResult;
    private PalioModelExpression falseResult;
    private List<PalioModelExpression> children;

    public SuperPalioModelQuestion(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    public boolean isSuperPalio() {
        return true;
    }

	@Override
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		// Asks both branches for their result classes and takes their common ancestor; the
		// condition takes no part, and both branches must be set before this is called.
		return PalioClassInfo.getCommonAncestor(trueResult.getResultClass(), falseResult.getResultClass());
	}

	public PalioModelExpression getCondition() {
        return condition;
    }

    public void setCondition(PalioModelExpression condition) {
        this.condition = condition;
        this.children = null;
    }

    public PalioModelExpression getTrueResult() {
        return trueResult;
    }

    public void setTrueResult(PalioModelExpression trueResult) {
        this.trueResult = trueResult;
        this.children = null;
    }


    public PalioModelExpression getFalseResult() {
        return falseResult;
    }

    public void setFalseResult(PalioModelExpression falseResult) {
        this.falseResult = falseResult;
        this.children = null;
    }

	@Override
	public List<PalioModelExpression> getChildren() {
		if(children == null) {
			children = Arrays.asList(condition, trueResult, falseResult);
		}
		return children;
	}

	@Override
    public String toString() {
        return "?:";
    }

    @Override
    public String getName() {
        // Unlike the other operator nodes it joins getName of each part, e.g. names c, a and b
        // give c?a:b.
        return condition.getName() + "?" + trueResult.getName() + ":" + falseResult.getName();
    }
}
