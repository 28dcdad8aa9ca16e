/*
 * Base for nodes that produce a value. The result class defaults to Object, and the name range
 * defaults to the whole element range.
 */
package solvitix.model.palio;

import pl.com.obtalor.jpalio.lang.classes.PalioClassInfo;
import pl.com.obtalor.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.obtalor.jpalio.lang.classes.SharedPalioClassInfo;

public abstract class PalioModelExpression extends PalioModelElement {

  public PalioClassInfo getResultClass() throws PalioClassRegistryException {
    return SharedPalioClassInfo.getClassObject();
  }

  public int getNameStartOffset() {
    return getElementStart();
  }

  public int getNameEndOffset() {
    return getElementEnd();
  }
}
