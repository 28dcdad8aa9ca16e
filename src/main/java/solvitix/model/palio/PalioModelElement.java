/*
 * Base for every Palio model node. It adds an optional name, the text offsets of that name, and a
 * super-Palio flag that a node inherits from its parent unless the flag is set on the node itself.
 * Nodes have no children unless a subclass overrides getChildren.
 */
package solvitix.model.palio;

import java.util.Collections;
import java.util.List;

import solvitix.model.AbstractModelElement;

abstract public class PalioModelElement extends AbstractModelElement {
  final static public int INCORRECT_OFFSET = -2;

  private Boolean superPalio;
  public boolean isSuperPalio(){
    if (superPalio != null) {
      return superPalio;
    }
    // With no value set here, the flag comes from the nearest ancestor that set it. It is false
    // once the parent is not a PalioModelElement.
    return (getParent() instanceof PalioModelElement) &&
        ((PalioModelElement) getParent()).isSuperPalio();
  }

  public void setSuperPalio(boolean superPalio) {
    this.superPalio = superPalio;
  }

  public abstract int getNameStartOffset();

  public abstract int getNameEndOffset();

  private String name = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Default toString method for elements
   */
  public String toString() {
    return getName();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<? extends PalioModelElement> getChildren() {
    return Collections.emptyList();
  }
}
