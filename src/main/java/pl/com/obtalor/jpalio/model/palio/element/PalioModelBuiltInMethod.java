/*
 * Models a built-in keyword whose name is the upper-cased token text and whose result class is
 * picked from that name.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelBuiltInMethod extends PalioModelExpression {

	public PalioModelBuiltInMethod(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		// Upper-casing lets the comparisons below match any letter case, e.g. the token now
		// becomes NOW.
		setName(textBetweenBounds.toUpperCase());
	}

	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		// SYSDATE and NOW yield the date class and DEFAULT_PAGE the long class; any other name
		// falls back to the inherited result class.
		if ("SYSDATE".equals(getName()) || "NOW".equals(getName())) {
			return SharedPalioClassInfo.getClassDate();
		} else if ("DEFAULT_PAGE".equals(getName())) {
			return SharedPalioClassInfo.getClassLong();
		} else {
			return super.getResultClass();
		}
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
