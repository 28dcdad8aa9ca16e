/*
 * Models a named class element whose name span is either the full bounds or one character in from
 * each end, chosen by the flag given at construction.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import pl.com.obtalor.jpalio.model.palio.PalioModelElement;

public class PalioModelClassElement extends PalioModelElement {

	private boolean isFromHashParams;

	public PalioModelClassElement(int startOffset, int stopOffset, String name, boolean isFromHashParams) {
		setElementBounds(startOffset, stopOffset);
		this.isFromHashParams = isFromHashParams;
		setName(name);
	}

	@Override
	public int getNameStartOffset() {
		// Without the flag the name skips one character at each end, e.g. bounds 5..12 give a name
		// at 6..11; with the flag the bounds are used as they are.
		if (isFromHashParams) {
			return getElementStart();
		}
		return getElementStart() + 1;
	}

	@Override
	public int getNameEndOffset() {
		if (isFromHashParams) {
			return getElementEnd();
		}
		return getElementEnd() - 1;
	}

	public String toString() {
		return "(" + getName() + ")";
	}

}
