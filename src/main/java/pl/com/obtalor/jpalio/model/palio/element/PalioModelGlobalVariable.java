/*
 * Models a global variable reference. The constructor records whether the text begins with a
 * dollar sign, extracts the bare name and fixes where that name starts in the source. The name
 * offset is computed only once, so later calls to setStartingFromDollar change just the reported
 * flag.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.DollarInformer;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelGlobalVariable extends PalioModelExpression implements DollarInformer {

	private boolean startingFromDollar;

	private int nameStartOffset;

	public PalioModelGlobalVariable(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		// Text must not be empty, since charAt(0) throws on an empty string.
		startingFromDollar = textBetweenBounds.charAt(0) == '$';
		setName(findName(textBetweenBounds));
		nameStartOffset = getElementStart();
		// For $abc at offset 10 the name starts at 11; without the dollar it starts at 10.
		if (startingFromDollar) {
			nameStartOffset++;
		}
	}

	@Override
	public int getNameStartOffset() {
		return nameStartOffset;
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd();
	}

	/**
	 * Leading dollar signs are stripped one at a time, and then the name runs up to the first
	 * character that is not a letter, digit or underscore, e.g. $$count(1) gives count, while a
	 * lone $ gives null.
	 */
	protected String findName(String textBetweenBounds) {
		if (textBetweenBounds == null || textBetweenBounds.length() <= 0) {
			return null;
		}
		if (textBetweenBounds.charAt(0) == '$') {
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
