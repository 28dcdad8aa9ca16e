package solvitix.model.palio.element;

import solvitix.model.palio.DollarInformer;
import solvitix.model.palio.PalioModelExpression;

public class PalioModelGlobalVariable extends PalioModelExpression implements DollarInformer {

  /**
   * marks if the element text starts with a dollar sign
   */
  private boolean startingFromDollar = true;

  public PalioModelGlobalVariable(int startOffset, int stopOffset, String textBetweenBounds,
                                  boolean startingFromDollar
                                  ) {
    setElementBounds(startOffset, stopOffset);
    this.startingFromDollar = startingFromDollar;
    // startingFromDollar must be assigned first, because findName reads it through
    // getRelativeNameStartOffset.
    setName(findName(textBetweenBounds));
  }

  public int getNameStartOffset() {
    if (startingFromDollar) return getElementStart() + 1;
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }

  /**
   * parses the string to find name of the global variable
   * @param textBetweenBounds - parsed text for name resolution
   */
  protected String findName(String textBetweenBounds) {
    if (textBetweenBounds == null || textBetweenBounds.length() <= 0) {
      return null;
    }

    // The name is letters, digits and underscores from the start offset up to the first other
    // character; e.g. "$ab(1)" gives "ab".
    for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
      if (isNameEndOffset(textBetweenBounds, i)) {
        return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
      }

      if (i + 1 == textBetweenBounds.length()) {
        return textBetweenBounds.substring(getRelativeNameStartOffset(), i + 1);
      }
    }

    // Reached when the text is only the dollar sign, with nothing after the offset.
    return null;
  }

  /**
   * elements starting with a dollar have the name shifted by one character
   */
  public int getRelativeNameStartOffset(){
    if (startingFromDollar) return 1;
    return 0;
  }

  /**
   * @param text - parsed text for name resolution
   * @param i    - parsing index
   * @return if the given string state indicates the end of the name rule
   */
  private static boolean isNameEndOffset(String text, int i) {
    // The '(' test is redundant with the character-class test but keeps call syntax explicit.
    return text.charAt(i) == '(' ||
        !(Character.isDigit(text.charAt(i)) || Character.isLetter(text.charAt(i)) || text.charAt(i) == '_');
  }


  public boolean isDollarStartingElement() {
    return startingFromDollar;
  }

  public void setStartingFromDollar(boolean startingFromDollar) {
    this.startingFromDollar = startingFromDollar;
  }

  public String toString() {
    return startingFromDollar ? "$" + getName() : getName();
  }
}
