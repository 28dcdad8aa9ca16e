/*
 * Single shared action that remembers a copied object. setItem records the current candidate, and
 * performing the action promotes it to itemToCopy, which stays until the action is performed again
 * even if item later changes.
 */
package solvitix.navigator.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import torn.omea.framework.core.OmeaObjectId;

public class CopyElementAction extends AbstractAction {
  private OmeaObjectId item = null;
  private OmeaObjectId itemToCopy;
  private static CopyElementAction instance;

  public static CopyElementAction getInstance() {
    if (instance == null) {
      instance = new CopyElementAction();
    }
    return instance;
  }

  private CopyElementAction() {
  }

  public void setItem(OmeaObjectId item) {
    this.item = item;
  }

  public OmeaObjectId getItem() {
    return item;
  }

  public OmeaObjectId getItemToCopy() {
    return itemToCopy;
  }
  
  public void actionPerformed(ActionEvent e) {
   itemToCopy = item;
  }


}
