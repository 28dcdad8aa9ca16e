package pl.com.obtalor.jpalio.model.palio;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.AbstractModelElement;

public abstract class PalioModelElement extends AbstractModelElement {
	
	/**
	 * Incorrect offset constant
	 */
	public final static int INCORRECT_OFFSET = -2;
	
	/**
	 * Null means unset, so the value is inherited from the nearest ancestor that set it; the root
	 * defaults to false.
	 */
	private Boolean superPalio;
	public boolean isSuperPalio() {
		if(superPalio != null) {
			return superPalio;
		} else {
			return this.getParent() instanceof PalioModelElement ? ((PalioModelElement)this.getParent()).isSuperPalio() : false;
		}
	}

	public void setSuperPalio(boolean superPalio) {
		this.superPalio = superPalio;
	}
	
	private String name = null;
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * @param name local variable name, method, or other element with name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return name start offset if element has name or 
	 * 			elementStart offset if element without name
	 */
	public abstract int getNameStartOffset();
	/**
	 * @return name end offset if element has name or 
	 * 			elementEnd offset if element without name
	 */
	public abstract int getNameEndOffset();
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public List<? extends PalioModelElement> getChildren() {
		return Collections.emptyList();
	}
	
	/**
	 * Descends into the first child whose element range contains location, with both ends
	 * inclusive. Both branches recurse the same way.
	 */
	public static PalioModelElement getMatchingElement(int location, PalioModelElement element) {
		for(PalioModelElement child : element.getChildren()) {
			if(child.getElementStart() <= location && child.getElementEnd() >= location) {
				if(child.getNameStartOffset() <= location && child.getNameEndOffset() >= location) {
					return getMatchingElement(location, child);
				}
				return getMatchingElement(location, child);
			}
		}
		// A leaf is returned as the match; an inner element with no child covering the location
		// is returned when its own range contains the location, otherwise null.
		if(element.getChildren().isEmpty()
				|| (element.getElementStart() <= location && element.getElementEnd() >= location)) {
			return element;
		} 
		return null;
	}
}
