/*
 * Models a brace-delimited block whose result class is the shared Palio-code class and whose name
 * offsets cover the whole block. Children are appended with addChild in source order, and
 * getChildren returns that same mutable list, so a change made through either method is seen by
 * both. The list starts empty and accepts duplicates.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelBraceBlock extends PalioModelExpression {

	private final List<PalioModelElement> children = new ArrayList<>();

	@Override
	public List<PalioModelElement> getChildren() {
		return children;
	}

	public void addChild(PalioModelElement parameter) {
		children.add(parameter);
	}

	public PalioModelBraceBlock(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}

	public PalioClassInfo getResultClass() {
		return SharedPalioClassInfo.getClassPalioCode();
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
		return "{...}";
	}

}
