/*
 * Base for expressions whose only child is one parameter container, so tree walks reach the
 * parameters through that container.
 */
package pl.com.obtalor.jpalio.model.palio;

import java.util.Collections;
import java.util.List;

import pl.com.obtalor.jpalio.model.palio.element.PalioModelParameterContainer;

public abstract class PalioModelParametrizedExpression extends PalioModelExpression {

	protected final PalioModelParameterContainer parameters = new PalioModelParameterContainer(0, 0);
	/**
	 * A fixed one-element list, so getChildren always yields exactly the container.
	 */
	private final List<PalioModelParameterContainer> children = Collections.singletonList(parameters);
	
	@Override
	public void setElementBounds(int start, int end) {
		// Only the expression's own bounds change here, while the container keeps its bounds.
		super.setElementBounds(start, end);
	}
	
	@Override
	public List<? extends PalioModelElement> getChildren() {
		return children;
	}
	
	public PalioModelParameterContainer getParameterContainer() {
		return parameters;
	}

	public List<PalioModelExpression> getParameters() {
		return parameters.getChildren();
	}
}
