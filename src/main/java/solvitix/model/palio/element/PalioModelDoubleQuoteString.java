/*
 * String constant whose value drops the surrounding quotes and whose result class is always
 * String.
 */
package solvitix.model.palio.element;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * Doubly-quoted palio strings
 */
public class PalioModelDoubleQuoteString extends PalioModelConstant {

  public PalioModelDoubleQuoteString(int startOffset, int stopOffset, String textBetweenBounds) {
    super(startOffset, stopOffset, textBetweenBounds);
  }

  /**
   * Called from the base constructor, and the text must be at least two characters long. For
   * example, the token abc with its quotes yields abc.
   */
  protected Object resolveValueFormToken(String text) {
    return text.substring(1, text.length()-1);
  }

  public PalioClassInfo getResultClass() {
    return SharedPalioClassInfo.getClassString();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }

  public String toString() {
    return "\"\"";
  }
}
