/*
 * Models a logical and over child expressions, builds its display name from the first two
 * operands, and reports Boolean only when all operands are Boolean.
 */
package solvitix.model.palio.element.superPalio;

import java.util.List;

import solvitix.model.palio.ElementTypeComparator;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * Conjuction element (logic and).
 */
public class SuperPalioModelConjunction extends PalioModelMultipleChildrenExpression {

    public SuperPalioModelConjunction(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    /**
     * Both child-adding overrides only delegate to the superclass and add no checks of their own.
     */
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
        // Needs at least two children, or get(1) throws; any third child is left out, so operands
        // a and b give the name a&&b.
        return getChildren().get(0).getName() + toString() + getChildren().get(1).getName();
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    	// With no children this check passes, since isOneTypeExpression only fails on a mismatch.
    	if(ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassBoolean(), getChildren())){
    		return SharedPalioClassInfo.getClassBoolean();
    	}
    	return super.getResultClass();
    }
    
}
