/*
 * Models a local variable reference. The constructor extracts the bare name from the token,
 * records whether the token began with a dollar sign and computes where the name starts. A type
 * can be attached later with setLocalVariableType; while it is present it overrides the inherited
 * result class.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.DollarInformer;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelLocalVariable extends PalioModelExpression implements DollarInformer {

	private boolean isFromHashParams;

	private boolean startingFromDollar;

	private PalioClassInfo localVariableType;

	private int nameStartOffset;

	public PalioModelLocalVariable(int startOffset, int stopOffset, String textBetweenBounds, boolean isFromHashParams) {
		setElementBounds(startOffset, stopOffset);
		// The token must not be empty, since charAt(0) throws on an empty string.
		startingFromDollar = textBetweenBounds.charAt(0) == '$';
		this.isFromHashParams = isFromHashParams;
		setName(findName(textBetweenBounds));
		// The name starts one past the element start, plus one more for a leading dollar, e.g. the
		// token $@i at 20 gives 22.
		nameStartOffset = getElementStart() + 1;

		if (startingFromDollar) {
			nameStartOffset++;
		}
	}

	public void setLocalVariableType(PalioClassInfo localVariableType) {
		this.localVariableType = localVariableType;
	}

	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		return localVariableType != null ? localVariableType : super.getResultClass();
	}

	@Override
	public int getNameStartOffset() {
		return nameStartOffset;
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd();
	}

	private String findName(String textBetweenBounds) {
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0) {
			return null;
		}
		// Any run of leading $ and @ characters is stripped recursively, e.g. $@idx.size gives idx
		// because the dot ends the name, and text made only of prefixes gives null.
		if (textBetweenBounds.charAt(0) == '$' || textBetweenBounds.charAt(0) == '@') {
			return findName(textBetweenBounds.substring(1));
		}
		for (int i = 0; i < textBetweenBounds.length(); i++) {
			if (isNameEndOffset(textBetweenBounds, i)) {
				return textBetweenBounds.substring(0, i);
			} else if (i + 1 == textBetweenBounds.length()) {
				return textBetweenBounds.substring(0, i + 1);
			}
		}
		return null;
	}

	/**
	 * A name ends at the first character that is not a letter, digit or underscore, and that
	 * includes an opening parenthesis.
	 */
	private static boolean isNameEndOffset(String text, int i) {
		return (text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_'));
	}

	@Override
	public boolean isDollarStartingElement() {
		return startingFromDollar;
	}

	public void setStartingFromDollar(boolean startingFromDollar) {
		this.startingFromDollar = startingFromDollar;
	}

	public String toString() {
		return getName();
	}

}
