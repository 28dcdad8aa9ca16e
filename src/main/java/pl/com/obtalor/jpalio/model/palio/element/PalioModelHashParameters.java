/*
 * Models a hash-parameters call with the fixed name params, whose name offsets cover six
 * characters starting two in from the element start, e.g. an element at 0 gives a name at 2..8.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelParametrizedExpression;

public class PalioModelHashParameters extends PalioModelParametrizedExpression {

	public PalioModelHashParameters(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		setName("params");
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart() + 2;
	}

	@Override
	public int getNameEndOffset() {
		return getElementStart() + 8;
	}

	public String toString() {
		return "$#" + getName() + "()";
	}

}
