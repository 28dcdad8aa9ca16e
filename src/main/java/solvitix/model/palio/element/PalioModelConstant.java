package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * class represents palio string, numerical, logical and null constants
 * extracts object Value from constant
 */
public class PalioModelConstant extends PalioModelExpression {

  /**
   * beware null
   */
  private final Object value;

  public PalioModelConstant(int startOffset, int stopOffset, String textBetweenBounds) {
    setElementBounds(startOffset, stopOffset);
    setName(textBetweenBounds);
    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialised.
    value = resolveValueFormToken(textBetweenBounds);
  }

  /**
   * Hooked method used in extending clasess
   * This method is not final - for example for [double quoted] strings may strip the quotes
   */
  protected Object resolveValueFormToken(String text) {
    // Empty or missing text, like the NULL keyword, yields null and so resolves to the object
    // class.
    if (text == null || text.length() == 0) {
      return null;
    }

    // Keywords are matched in any case; other text, numbers included, stays the original string.
    String upperText = text.toUpperCase();
    if (upperText.equals("NULL")) {
      return null;
    }
    if (upperText.equals("FALSE")) {
      return Boolean.FALSE;
    }
    if (upperText.equals("TRUE")) {
      return Boolean.TRUE;
    }
    // Numeric text is kept as a String, so getResultClass reports it as a string class.
    return text;
  }

  public Object getValue(){
    return value;
  }

  public PalioClassInfo getResultClass() {
    if (value == null) {
      return SharedPalioClassInfo.getClassObject();
    }
    else if (value instanceof Boolean) {
      return SharedPalioClassInfo.getClassBoolean();
    }
    return SharedPalioClassInfo.getClassString();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }
}
