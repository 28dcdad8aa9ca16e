/*
 * Array literal node whose parameters are its elements and whose result class is Object array.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelArray extends PalioModelParametrizedExpression {

  public PalioModelArray(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
    // The parameters lie just inside the brackets: an array spanning 10 to 20 gives its container
    // 11 to 19.
    parameters.setElementBounds(startOffset + 1, stopOffset - 1);
  }

  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    return SharedPalioClassInfo.getClassObjectArray();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }

  public String toString() {
    return "[]";
  }
}
