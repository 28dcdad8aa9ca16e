/*
 * Models a logical not over one operand fixed at construction, exposing it as a one-element child
 * list so the shared type check and name building can treat it like other expressions.
 */
package solvitix.model.palio.element.superPalio;

import java.util.Collections;
import java.util.List;

import solvitix.model.palio.ElementTypeComparator;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * Negation element (logic not).
 */
public class SuperPalioModelNegation extends PalioModelExpression {

	private final PalioModelExpression expression;
	/**
	 * Filled on the first getChildren call; since the operand is final, the cached list never goes
	 * stale.
	 */
	private List<PalioModelExpression> children;

	public SuperPalioModelNegation(PalioModelExpression expression, int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		this.expression = expression;
	}

	@Override
	public boolean isSuperPalio() {
		return true;
	}

	public PalioModelExpression getExpression() {
		return this.expression;
	}

	@Override
	public List<PalioModelExpression> getChildren() {
		if (children == null){
			// The singleton list cannot be modified, so callers cannot add children through it.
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
		return toString() + getChildren().get(0).getName();
	}
	
    @Override
    public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    	// Boolean only when the single operand's type is Boolean; otherwise the superclass
    	// decides.
    	if(ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassBoolean(), getChildren())){
    		return SharedPalioClassInfo.getClassBoolean();
    	}
        return super.getResultClass();
    }
}
