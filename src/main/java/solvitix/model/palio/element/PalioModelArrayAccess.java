/*
 * Models reading from a variable, with an optional index. The container must be a local or global
 * variable, and the result class depends on whether an index is present. Children are built lazily
 * and cached until either setter clears the cache.
 */
package solvitix.model.palio.element;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelArrayAccess extends PalioModelExpression {

  private PalioModelExpression arrayContainer;
  private PalioModelExpression arrayIndex;

  public PalioModelArrayAccess(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
  }

  /**
   * With an index, the result is the container's array component type, or Object when the
   * container's class has none. Without an index, a plain Object container is treated as an Object
   * array, and any other class is passed through unchanged.
   */
  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    if (arrayIndex != null) {
      if (arrayContainer.getResultClass().getArrayComponent() != null) {
        return arrayContainer.getResultClass().getArrayComponent();
      }
      return SharedPalioClassInfo.getClassObject();
    }

    if (arrayContainer.getResultClass() == SharedPalioClassInfo.getClassObject()) {
      return SharedPalioClassInfo.getClassObjectArray();
    }

    return arrayContainer.getResultClass();
  }

  /**
   * Null means the list is not yet built. Both setters reset it, so the next getChildren reflects
   * the new container or index.
   */
  private List<PalioModelExpression> children = null;

  public List<PalioModelExpression> getChildren() {
    if (children == null) {
      if (arrayIndex == null) {
        children = Arrays.asList(arrayContainer);
      }
      else {
        children = Arrays.asList(arrayContainer, arrayIndex);
      }
    }
    return children;
  }

  /**
   * The name offsets come from the container, so setArrayContainer must run before either of these
   * is called.
   */
  public int getNameStartOffset() {
    return arrayContainer.getNameStartOffset();
  }

  public int getNameEndOffset() {
    return arrayContainer.getNameEndOffset();
  }

  public PalioModelExpression getArrayContainer() {
    return arrayContainer;
  }

  public void setArrayContainer(PalioModelExpression arrayContainer) {
    // Any other expression type is rejected with a RuntimeException and leaves the current
    // container and cache untouched.
    if (arrayContainer instanceof PalioModelLocalVariable ||
        arrayContainer instanceof PalioModelGlobalVariable) {

      this.arrayContainer = arrayContainer;
      children = null;
    }
    else throw new RuntimeException("Incorrect container type");
  }

  public void setArrayIndex(PalioModelExpression arrayIndex) {
    this.arrayIndex = arrayIndex;
    children = null;
  }

  public String toString() {
    return "PalioModelArrayAccess{}";
  }
}
