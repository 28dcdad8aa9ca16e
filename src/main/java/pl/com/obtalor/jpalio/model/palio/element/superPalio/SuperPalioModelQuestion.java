/*
 * Models the conditional operator cond ? a : b, whose three operands are set separately.
 * getChildren caches them in the order condition, true branch, false branch, and each setter
 * clears that cache. The result class combines the two branch classes, and the name rebuilds the
 * source form from the operands' names.
 */
package pl.com.obtalor.jpalio.model.palio.element.superPalio;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

/**
 * 'if' operator.
 *
 */
public class SuperPalioModelQuestion extends PalioModelExpression {
    private PalioModelExpression condition;
    private PalioModelExpression trueResult;
    private PalioModelExpression falseResult;
    /**
     * Cached [condition, trueResult, falseResult] view; null means it must be rebuilt.
     */
    private List<PalioModelExpression> children;

    public SuperPalioModelQuestion(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    /**
     * Only the two branch classes are combined; the condition's type plays no part. Both branches
     * must be set first, or the call dereferences null.
     */
    @Override
    public PalioClassInfo getResultClass() throws ModelClassRegistryException {
        return PalioClassInfo.getCommonAncestor(
                trueResult.getResultClass(),
                falseResult.getResultClass()
        );
    }

    public PalioModelExpression getCondition() {
        return condition;
    }

    public void setCondition(PalioModelExpression condition) {
        this.condition = condition;
        // Clearing the cache keeps getChildren in line with the new condition.
        children = null;
    }

    public PalioModelExpression getTrueResult() {
        return trueResult;
    }

    public void setTrueResult(PalioModelExpression trueResult) {
        this.trueResult = trueResult;
        children = null;
    }

    public PalioModelExpression getFalseResult() {
        return falseResult;
    }

    public void setFalseResult(PalioModelExpression falseResult) {
        this.falseResult = falseResult;
        children = null;
    }

    @Override
    public List<PalioModelExpression> getChildren() {
        if (children == null) {
            // The order is fixed: index 0 is the condition, 1 the true branch and 2 the false
            // branch. Unset operands appear as null entries.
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
        // For operands named c, x and y this gives "c?x:y". All three operands must be set, or the
        // call dereferences null.
        return condition.getName() + "?" + trueResult.getName() + ":" + falseResult.getName();
    }
}
