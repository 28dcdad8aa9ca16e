/*
 * Models a double-quoted string literal: the stored value drops the quotes, and the result class
 * is always String, whatever the content.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;

public class PalioModelDoubleQuoteString extends PalioModelConstant {

	public PalioModelDoubleQuoteString(int startOffset, int stopOffset, String textBetweenBounds) {
		super(startOffset, stopOffset, textBetweenBounds);
	}

	// strips the surrounding quotes
	protected Object resolveValueFormToken(String text) {
		// Text must be at least two characters long or substring throws; a quoted ab gives ab, and
		// a quoted true stays a string rather than a Boolean.
		return text.substring(1, text.length() - 1);
	}
	
	public PalioClassInfo getResultClass() {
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

	public String toString() {
		return "\"\"";
	}

}
