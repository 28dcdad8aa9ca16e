/*
 * Opens a dialog for creating a controller page under a chosen parent object, prefilled with a
 * dotted name made from the codes of that parent and all its ancestors. Callers must call
 * setParent before the action fires. actionPerformed then walks the "parent" reference chain
 * through the environment's context and hands the suggestion to CreateControllerPageFrame.
 */
package solvitix.navigator.mvc;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.PalioEnvironment;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class CreateControllerPageAction extends AbstractAction {
    private final PalioEnvironment env;
    private final Component parentComponent;
    private OmeaObjectId parent;

    public CreateControllerPageAction(PalioEnvironment env, Component parentComponent) {
        super(null, ObjectTypes.GROOVY_ICON);

        this.env = env;
        this.parentComponent = parentComponent;
    }

    public void actionPerformed(ActionEvent e) {
        // The parent must have been set through setParent; this assert only checks that when
        // assertions are enabled.
        assert parent != null;

        StringBuilder suggestion = new StringBuilder(256);

        try {
            OmeaObjectId id = parent;
            OmeaObject obj;
            // Each step puts the object's code and a dot in front of the text built so far. For
            // parent "b" under root "a", the first pass gives "b." and the second "a.b.". The loop
            // stops when an object has no "parent" reference.
            while (id != null) {
                obj = env.context().get(id);
                suggestion.insert(0, '.').insert(0, obj.getAttribute("code"));
                id = obj.getReference("parent");
            }
        } catch (OmeaException ex) {
            // Any failed lookup shows the error, and no dialog opens.
            Messages.showErrorMessage(ex);
            return;
        }

        // The window ancestor of parentComponent is cast to Frame, so the component must sit
        // inside a Frame.
        new CreateControllerPageFrame(env, parent, suggestion.toString())
            .showAsDialog((Frame)SwingUtilities.getWindowAncestor(parentComponent), Dialog.ModalityType.DOCUMENT_MODAL);
    }

    public void setParent(OmeaObjectId parent) {
        this.parent = parent;
    }
}
