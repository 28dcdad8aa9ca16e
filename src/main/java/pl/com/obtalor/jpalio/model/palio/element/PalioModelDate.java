/*
 * Models a date literal whose result class is always the shared date class and whose name offsets
 * span the entire element as given to the constructor.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelDate extends PalioModelExpression {

	public PalioModelDate(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}

	public PalioClassInfo getResultClass() {
		return SharedPalioClassInfo.getClassDate();
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart();
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd();
	}

}
