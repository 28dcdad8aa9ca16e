/*
 * Block node that holds an ordered, growable list of child elements and evaluates to the Palio
 * code class. Its name range is the whole block.
 */
package solvitix.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelBraceBlock extends PalioModelExpression {

  private final List<PalioModelElement> children = new ArrayList<PalioModelElement>();

  public List<PalioModelElement> getChildren() {
    return children;
  }

  /**
   * Children keep insertion order, and duplicates are allowed because the list is a plain
   * ArrayList.
   */
  public void addChild(PalioModelElement parameter) {
    children.add(parameter);
  }

  public PalioModelBraceBlock(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
  }

  public PalioClassInfo getResultClass() {
    return SharedPalioClassInfo.getClassPalioCode();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }

  public String toString() {
    return "{...}";
  }
}
