/*
 * Class name node whose name range depends on whether it came from hash parameters.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelElement;

public class PalioModelClassElement extends PalioModelElement{

  private boolean isFromHashParams;

  public PalioModelClassElement(int startOffset, int stopOffset, String name, boolean isFromHashParams) {
    setElementBounds(startOffset, stopOffset);
    this.isFromHashParams = isFromHashParams;
    setName(name);
  }

  public int getNameStartOffset() {
    if (isFromHashParams) return getElementStart();
    // Otherwise one character is trimmed at each end: an element spanning 5 to 12 has its name at
    // 6 to 11.
    return getElementStart() + 1;
  }

  public int getNameEndOffset() {
    if (isFromHashParams) return getElementEnd();
    return getElementEnd() - 1;
  }

  public String toString() {
    return "("+getName()+")";
  }
}
