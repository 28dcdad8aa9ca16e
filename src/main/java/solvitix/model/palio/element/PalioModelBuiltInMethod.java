/*
 * Built-in keyword node. Its name is the upper-cased token text, so the result class lookup
 * ignores case.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelBuiltInMethod extends PalioModelExpression {

  public PalioModelBuiltInMethod(int startOffset, int stopOffset, String textBetweenBounds) {
    setElementBounds(startOffset, stopOffset);
    // The text must be non-null, since it is upper-cased without a check.
    setName(textBetweenBounds.toUpperCase());
  }

  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    // For example, the text "now" becomes the name NOW and gives Date, and DEFAULT_PAGE gives
    // Long. Any other name falls back to Object.
    if ("SYSDATE".equals(getName()) || "NOW".equals(getName())) {
      return SharedPalioClassInfo.getClassDate();
    }
    else if ("DEFAULT_PAGE".equals(getName())) {
      return SharedPalioClassInfo.getClassLong();
    }
    else {
      return super.getResultClass();
    }
  }

  @Override
  public int getNameStartOffset() {
    return getElementStart();
  }

  @Override
  public int getNameEndOffset() {
    return getElementEnd();
  }

}
