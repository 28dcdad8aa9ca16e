/*
 * Date literal node. Its result class is always Date and its name range is the whole element.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelDate extends PalioModelExpression {

  public PalioModelDate(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
  }

  public PalioClassInfo getResultClass() {
    return SharedPalioClassInfo.getClassDate();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }
}
