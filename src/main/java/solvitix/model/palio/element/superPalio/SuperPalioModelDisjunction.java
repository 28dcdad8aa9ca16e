/*
 * Models a logical or with the same shape as the conjunction element: delegating child setters, a
 * name built from two operands, and a Boolean type when every operand is Boolean.
 */
package solvitix.model.palio.element.superPalio;

import java.util.List;

import solvitix.model.palio.ElementTypeComparator;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.element.PalioModelMultipleChildrenExpression;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public class SuperPalioModelDisjunction extends PalioModelMultipleChildrenExpression {

  public SuperPalioModelDisjunction(int startOffset, int stopOffset) {
    setElementBounds(startOffset, stopOffset);
  }

  @Override
  public void addChild(PalioModelExpression parameter) {
    super.addChild(parameter);
  }

  @Override
  public void addChildren(List<PalioModelExpression> parameters) {
    super.addChildren(parameters);
  }

  @Override
  public boolean isSuperPalio() {
    return true;
  }

  @Override
  public String toString() {
    return "||";
  }

  @Override
  public String getName() {
    // Uses only the first two children and throws if there are fewer; operands x and y give x||y.
    return getChildren().get(0).getName() + toString() + getChildren().get(1).getName();
  }

  @Override
  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    // One non-Boolean operand, such as a Long, leaves the type to the superclass.
    if (ElementTypeComparator.isOneTypeExpression(SharedPalioClassInfo.getClassBoolean(), getChildren())) {
      return SharedPalioClassInfo.getClassBoolean();
    }
    return super.getResultClass();
  }
}
