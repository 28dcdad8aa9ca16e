/*
 * Cast node pairing a class element with the expression being cast. It spans from the start of the
 * class element to the end of the expression. The target class is stored later through
 * setCastClass, and until then the result class is Object. Its children are the class element,
 * then the expression.
 */
package solvitix.model.palio.element;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelClassCast extends PalioModelExpression {

  private final PalioModelClassElement castType;
  private final PalioModelExpression castedExpression;
  private PalioClassInfo castClass;
  private List<PalioModelElement> children;

  public PalioModelClassCast(PalioModelClassElement castType, PalioModelExpression castedExpression) {
    setElementBounds(castType.getElementStart(), castedExpression.getElementEnd());
    this.castType = castType;
    this.castedExpression = castedExpression;
  }

  public void setCastClass(PalioClassInfo castClass) {
    this.castClass = castClass;
  }

  public PalioClassInfo getCastClass() {
    return castClass;
  }

  public List<PalioModelElement> getChildren() {
    if (children == null) {
      // Both parts are final, so the list is built once and never goes stale.
      children = Arrays.asList((PalioModelElement) castType, castedExpression);
    }
    return children;
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }

  public PalioModelClassElement getCastType() {
    return castType;
  }

  public PalioModelExpression getCastedExpression() {
    return castedExpression;
  }

  /**
   * Always throws for this node, so code that reads names must not call it on a cast. toString
   * uses a fixed label instead of the name.
   */
  public String getName() {
    throw new RuntimeException("getName() shouldn't be invoked on PalioModelClassCast");
  }

  public String toString() {
    return "class cast";
  }

  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    return castClass != null ? castClass : SharedPalioClassInfo.getClassObject();
  }
}
