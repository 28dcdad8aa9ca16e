/*
 * Models a cast of an expression to a named class. The cast element and the cast expression are
 * fixed at construction, and the cast spans from the start of the first to the end of the second.
 * The target class info is resolved separately and stored with setCastClass; until then the result
 * class is the shared Object class. Children are the two parts, built once on first request and
 * cached.
 */
package pl.com.obtalor.jpalio.model.palio.element;

import java.util.Arrays;
import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.ModelClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.palio.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModelExpression;

public class PalioModelClassCast extends PalioModelExpression {

	private final PalioModelClassElement castType;
	private final PalioModelExpression castedExpression;
	private PalioClassInfo castClass;
	private List<PalioModelElement> children;

	public PalioModelClassCast(PalioModelClassElement castType, PalioModelExpression castedExpression) {
		// Bounds come from the parts, e.g. a cast element at 4..10 and an expression ending at 15
		// give 4..15.
		setElementBounds(castType.getElementStart(), castedExpression.getElementEnd());
		this.castType = castType;
		this.castedExpression = castedExpression;
	}

	public void setCastClass(PalioClassInfo castClass) {
		this.castClass = castClass;
	}

	public PalioClassInfo getCastClass() {
		return castClass;
	}

	@Override
	public List<PalioModelElement> getChildren() {
		if (children == null) {
			// The list from Arrays.asList has a fixed size, which is enough because both parts are
			// final.
			children = Arrays.asList(new PalioModelElement[]{castType, castedExpression});
		}
		return children;
	}

	@Override
	public int getNameStartOffset() {
		return getElementStart();
	}

	@Override
	public int getNameEndOffset() {
		return getElementEnd();
	}

	public PalioModelClassElement getCastType() {
		return castType;
	}

	public PalioModelExpression getCastedExpression() {
		return castedExpression;
	}

	/**
	 * A cast has no name, so any caller asking for one gets a RuntimeException; the name offsets
	 * cover the whole cast instead.
	 */
	@Override
	public String getName() {
		throw new RuntimeException("getName() shouldn't be invoked on PalioModelClassCast");
	}

	public String toString() {
		return "class cast";
	}

	@Override
	public PalioClassInfo getResultClass() throws ModelClassRegistryException {
		return (castClass != null) ? castClass : SharedPalioClassInfo.getClassObject();
	}
}
