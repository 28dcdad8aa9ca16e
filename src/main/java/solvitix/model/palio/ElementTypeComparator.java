package solvitix.model.palio;

import java.util.List;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;

/**
 * Compares types by class name, not by object identity, so two separate info objects for the same
 * class count as equal.
 */
public class ElementTypeComparator {
  
  /**
   * Method check if all element in expression has expression type.
   * @param expectedClassInfo
   * @param children
   * @return <code>true</code> if every element has the same type otherwise <code>false</code>.
   * @throws PalioClassRegistryException
   */
  public static boolean isOneTypeExpression(PalioClassInfo expectedClassInfo,
      List<PalioModelExpression> children) throws PalioClassRegistryException {
    // An empty list leaves this true, so an expression with no children matches whatever type is
    // asked for.
    boolean onlyOneType = true;
    for (PalioModelExpression child : children) {
      if (!child.getResultClass().getClassName()
          .equals(expectedClassInfo.getClassName())) {
        onlyOneType = false;
        break;
      }
    }
    return onlyOneType;
  }
}
