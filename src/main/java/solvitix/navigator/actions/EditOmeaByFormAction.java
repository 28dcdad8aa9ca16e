/*
 * Supplies FormBasedAction's hooks for editing one object. setupFrame fills the form from the
 * object, and declines when no item is set. performAction exports the form into an editable copy
 * of the item and commits it. Both steps go through the environment's shared local context.
 */
package solvitix.navigator.actions;

import java.awt.Component;

import solvitix.gui.actions.FormBasedAction;

import palio.application.session.OmeaType;
import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;

/**
 * Edits the object set by setItem in a form filled from it; OK writes the form back in the
 * environment's shared local context and commits.
 */
public abstract class EditOmeaByFormAction extends FormBasedAction {
  private final OmeaType type;
  private OmeaObjectId item;

  protected EditOmeaByFormAction(OmeaType type, Component parent, boolean flowForm, Property... properties) {
    // The title and the label both come from the type's "edition" text.
    super(type.lang("edition"), type.lang("edition"), parent, flowForm, properties);
    this.type = type;
  }

  public void setItem(OmeaObjectId item) {
    this.item = item;
  }

  protected boolean setupFrame(StandardForm form) throws OmeaException {
    // With no item set, false is returned and the form is left unfilled.
    if (item == null)
      return false;
    DataTransfer.importDataFromObject(form, type.environment().sharedLocalContext().get(item));
    return true;
  }

  protected void performAction(StandardForm form) throws OmeaException {
    BOLikeContext context = type.environment().sharedLocalContext();
    try {
      DataTransfer.exportDataToObject(context.getEditable(item), form);
      context.commitChanges();
    } catch (OmeaException e) {
      // Pending changes are cancelled before rethrowing, so the shared context keeps no partial
      // edit when the caller reports the error.
      context.cancelChanges();
      throw e;
    }
  }
}
