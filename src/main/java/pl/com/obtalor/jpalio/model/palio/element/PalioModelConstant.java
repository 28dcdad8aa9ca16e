/*
 * Models a literal token: the raw text becomes the name, and a value is derived from it once in
 * the constructor, which then decides the result class.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelConstant extends PalioModelExpression {

	private final Object value;

	public PalioModelConstant(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		setName(textBetweenBounds);
		// resolveValueFormToken is overridable and runs during construction, so a subclass
		// override decides the stored value.
		value = resolveValueFormToken(textBetweenBounds);
	}

	protected Object resolveValueFormToken(String text) {
		// Null, empty and the text null all give a null value, true and false give Booleans, and
		// anything else keeps the raw text, e.g. 42 stays the string 42.
		if (text == null || text.length() == 0)
			return null;
		if (text.equals("null")) {
			return null;
		} else if (text.equals("false")) {
			return Boolean.FALSE;
		} else if (text.equals("true")) {
			return Boolean.TRUE;
		} else {
			return text;
		}
	}

	public Object getValue() {
		return value;
	}

	public PalioClassInfo getResultClass() {
		// A null value maps to Object, a Boolean to the boolean class, and everything else to
		// String.
		if (value == null) {
			return SharedPalioClassInfo.getClassObject();
		}
		if (value instanceof Boolean) {
			return SharedPalioClassInfo.getClassBoolean();
		}
		return SharedPalioClassInfo.getClassString();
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
