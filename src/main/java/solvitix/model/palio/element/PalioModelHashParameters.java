/*
 * Hash parameters node named params, whose parameters form its single child.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

public class PalioModelHashParameters extends PalioModelParametrizedExpression {

  public PalioModelHashParameters(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
    setName("params");
  }

  /**
   * After the two-character prefix, the six-letter name runs from start+2 to start+8.
   */
  public int getNameStartOffset() {
    return getElementStart() + 2;
  }

  public int getNameEndOffset() {
    //$#params(
    return getElementStart() + 8;
  }

  public String toString() {
    return "$#" + getName() + "()";
  }
}
