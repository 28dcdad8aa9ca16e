/*
 * Base action for creating a new persistent object of one type from a form. performAction creates
 * a transitory object in the environment's shared local context, makes it permanent and copies the
 * form data into it. It then lets subclasses add more through performExtraAction, commits, and
 * notifies registered listeners. Any OmeaException cancels the context's changes and is rethrown.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import solvitix.gui.actions.FormBasedAction;

import palio.application.session.OmeaType;
import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.Property;

public abstract class CreateOmeaByFormAction extends FormBasedAction {
  private final OmeaType type;
  private final List<ActionListener> performedActionListeners;

  protected CreateOmeaByFormAction(OmeaType type, Component parent, boolean flowForm, Property... properties) {
    super(type.lang("creation"), type.lang("creation"), parent, flowForm, properties);
    this.type = type;
    performedActionListeners = new ArrayList<ActionListener>();
  }

  protected void performAction(StandardForm form) throws OmeaException {
    BOLikeContext context = type.environment().sharedLocalContext();
    try {
      OmeaObject newObject = context.newTransitoryObject(Queries.all(type.pool()));
      newObject.makePermanent();
      DataTransfer.exportDataToObject(newObject, form);
      performExtraAction(context, newObject, form);
      context.commitChanges();

      if (!performedActionListeners.isEmpty()) {
        // Listeners are called on a copy, so one of them can add or remove listeners during
        // notification without disturbing the loop.
        List<ActionListener> tempList = new ArrayList<ActionListener>(performedActionListeners);
        for (ActionListener actionListener : tempList) {
          actionListener.actionPerformed();
        }
      }

    } catch (OmeaException e) {
      // Cancels the context's changes so the shared context does not keep the half-built object,
      // then rethrows the same exception to the caller.
      context.cancelChanges();
      throw e;
    }
  }

  /**
   * Hook that is empty by default and runs after the form data is exported but before the commit;
   * an OmeaException thrown here cancels the whole creation.
   */
  protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException {
  }

  public void addActionListener(ActionListener listener) {
    performedActionListeners.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    performedActionListeners.remove(listener);
  }
}
