/*
 * Models an additive expression as an ordered list of operands, each paired with a sign flag kept
 * in a parallel list, and reports a single result type when all operands share one.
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

public class SuperPalioModelAdditive extends PalioModelMultipleChildrenExpression {

    /**
     * Holds one flag per child, at the same index as the child it was added with; it stays aligned
     * only if operands are added through addElement.
     */
    private final List<Boolean> positive = new ArrayList<Boolean>(2);

    public SuperPalioModelAdditive(int startOffset, int stopOffset) {
        setElementBounds(startOffset, stopOffset);
    }

    @Override
    public boolean isSuperPalio() {
        return true;
    }

    
    /**
     * Method add element.
     * @param isPositive
     * @param element
     */
    public void addElement(boolean isPositive, PalioModelExpression element){
        addChild(element);
        positive.add(isPositive);
    }

    public List<Boolean> getPositive() {
        return positive;
    }

    @Override
    public String toString() {
        return "+";
    }

    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    	// Tries String, then Long, then BigDecimal, and returns the first type every child has:
    	// all-Long children give Long, while a mix of String and Long fails all three and falls to
    	// the superclass.
    	if(ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassString(), getChildren())){
    		return SharedPalioClassInfo.getClassString();
    	} else if(ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassLong(), getChildren())){
    		return SharedPalioClassInfo.getClassLong();
    	} else if(ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassBigDecimal(), getChildren())){
    		return SharedPalioClassInfo.getClassBigDecimal();
    	}
        return super.getResultClass();
    }
}
