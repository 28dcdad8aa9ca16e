/*
 * Models an array literal: the element spans the whole bracketed text, its parameter list spans
 * the text inside, and the result class is always the shared object-array class, while the name
 * offsets cover the full element.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelArray extends PalioModelParametrizedExpression {

	public PalioModelArray(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		// Parameters sit one character in from each end, e.g. bounds 10..20 give parameters at
		// 11..19.
		parameters.setElementBounds(startOffset + 1, stopOffset - 1);
	}

	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		return SharedPalioClassInfo.getClassObjectArray();
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart();
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd();
	}

	public String toString() {
		return "[]";
	}

}
