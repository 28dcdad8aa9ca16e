/*
 * Models a comparison between a left and a right expression under one of six operators, caches the
 * pair as its child list, and types the whole as Boolean when both sides share a type. Both sides
 * are set after construction through setters, which also reset the cache.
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

    private final Operator operatorType;

    private PalioModelExpression leftExpression;

    private PalioModelExpression rightExpression;

    /**
     * Cached view of the two sides; null means it must be rebuilt from the current fields.
     */
    private List<PalioModelExpression> children;
    
    public static enum Operator {
        /**
         * Each constant carries the symbol that toString returns.
         */
        GREATER(">"), GREATER_EQUALS(">="), EQUALS("=="), NOT_EQUALS("!="), LESSER_EQUALS("<="), LESSER("<");

        private String operator;

        private Operator(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }
    }

    public SuperPalioModelRelation(int startOffset, int stopOffset, Operator type) {
        setElementBounds(startOffset, stopOffset);
        this.operatorType = type;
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
        if(children == null){
            // The fixed-size list holds null for any side not yet set.
            children = Arrays.asList(leftExpression,rightExpression);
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
        // Both sides must be set before this call; Long compared with Long gives Boolean, while
        // Long with String falls to the superclass.
        PalioClassInfo leftClass = leftExpression.getResultClass();
        PalioClassInfo rightClass = rightExpression.getResultClass();
        if(leftClass != null && rightClass != null && leftClass.getClassName().equals(rightClass.getClassName())){
            return SharedPalioClassInfo.getClassBoolean();
        }
        return super.getResultClass();
    }
}
