/*
 * Models indexed or unindexed access on a variable: a container expression plus an optional index
 * expression, with the result class derived from the container's class. The container must be set
 * before getResultClass, getChildren or the name offsets are used, since each of them reads it.
 * Both setters clear the cached child list so that it is rebuilt from the current fields.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelArrayAccess extends PalioModelExpression {

	private PalioModelExpression arrayContainer;

	private PalioModelExpression arrayIndex;

	public PalioModelArrayAccess(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
	}

	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		// With an index the result is the container's component class, falling back to Object when
		// getArrayComponent returns null.
		if (arrayIndex != null) {
			if (arrayContainer.getResultClass().getArrayComponent() != null) {
				return arrayContainer.getResultClass().getArrayComponent();
			} else {
				return SharedPalioClassInfo.getClassObject();
			}
		} else {
			// Without an index a plain Object container is treated as an object array; any other
			// class passes through unchanged, e.g. a String container gives String.
			if (arrayContainer.getResultClass() == SharedPalioClassInfo.getClassObject()) {
				return SharedPalioClassInfo.getClassObjectArray();
			} else {
				return arrayContainer.getResultClass();
			}
		}
	}

	private List<PalioModelExpression> children = null;

	public List<PalioModelExpression> getChildren() {
		if (children == null)
			if (arrayIndex == null)
				children = Arrays.asList(arrayContainer);
			else
				children = Arrays.asList(arrayContainer, arrayIndex);
		return children;
	}

	public int getNameStartOffset() {
		return arrayContainer.getNameStartOffset();
	}

	public int getNameEndOffset() {
		return arrayContainer.getNameEndOffset();
	}

	public PalioModelExpression getArrayContainer() {
		return arrayContainer;
	}

	public void setArrayContainer(PalioModelExpression arrayContainer) {
		// Only local or global variables are accepted; anything else throws before the fields
		// change, leaving the old container and cache in place.
		if (arrayContainer instanceof PalioModelLocalVariable || arrayContainer instanceof PalioModelGlobalVariable) {

		} else {
			throw new RuntimeException("Incorrect container type");
		}
		this.arrayContainer = arrayContainer;
		this.children = null;
	}

	public void setArrayIndex(PalioModelExpression arrayIndex) {
		this.arrayIndex = arrayIndex;
		this.children = null;

	}

	public String toString() {
		return "PalioModelArrayAccess{" +
				"}";	
	}

}
