/*
 * Base for expressions whose only child is a container of parameter expressions. The container
 * starts with bounds 0,0, so a subclass must set its real bounds. getParameters reads the
 * container's children.
 */
package solvitix.model.palio;

import java.util.Collections;
import java.util.List;

import solvitix.model.palio.element.PalioModelParameterContainer;

public abstract class PalioModelParametrizedExpression extends PalioModelExpression {

  protected final PalioModelParameterContainer parameters = new PalioModelParameterContainer(0, 0);
  /**
   * A fixed one-element list. The container inside it stays mutable, so added parameters appear
   * through it.
   */
  private final List<PalioModelParameterContainer> children = Collections.singletonList(parameters);

  @Override
  public void setElementBounds(int startOffset, int endOffset) {
    super.setElementBounds(startOffset, endOffset);
  }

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
