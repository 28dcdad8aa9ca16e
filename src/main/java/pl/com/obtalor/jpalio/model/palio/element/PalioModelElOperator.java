/*
 * Models an operator token whose name is cut from inside its text, along with a flag telling
 * whether the token began with a dollar sign.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.DollarInformer;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelElOperator extends PalioModelExpression implements DollarInformer {

	private boolean startingFromDollar;

	public PalioModelElOperator(int startOffset, int stopOffset, String operatorText, boolean startingFromDollar) {
		this.startingFromDollar = startingFromDollar;
		setElementBounds(startOffset, stopOffset);
		// The name drops the first three characters and the last one, matching the offsets below;
		// e.g. a token at 10..20 has its name at 13..19.
		setName(operatorText.substring(3, operatorText.length() - 1));
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart() + 3;
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd() - 1;
	}

	@Override
	public boolean isDollarStartingElement() {
		return startingFromDollar;
	}

	public String toString() {
		return getName();
	}

}
