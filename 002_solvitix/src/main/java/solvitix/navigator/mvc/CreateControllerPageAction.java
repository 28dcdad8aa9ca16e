/*
 * Opens a window for creating a controller page under the object set through setParent. On each
 * trigger it walks the chain of "parent" references in the environment's object context. It joins
 * the objects' "code" attributes into a dotted prefix and passes that prefix, with the parent id,
 * to a CreateControllerPageFrame shown as a document-modal dialog. Any OmeaException while reading
 * the chain is shown as an error message, and no window opens.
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

/**
 * Action otwierająca okno tworzenia strony kontrolera.
 *
 */
public class CreateControllerPageAction extends AbstractAction {
    private final PalioEnvironment env;
    private final Component parentComponent;
    /**
     * Must be set through setParent before the action fires; the assert below only checks this
     * when assertions are enabled.
     */
    private OmeaObjectId parent;

    public CreateControllerPageAction(PalioEnvironment env, Component parentComponent) {
        // The action has a null name, so it is shown by the Groovy icon alone.
        super(null, ObjectTypes.groovyIcon);
        this.env = env;
        this.parentComponent = parentComponent;
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        assert parent != null;
        StringBuilder builder = new StringBuilder(256);
        OmeaObjectId type = parent;
        try {
            while (type != null) {
                OmeaObject object = env.context().get(type);
                // Inserting at the front builds the path from the root down, and each code is
                // followed by a dot: starting at code "b" whose parent has code "a" gives "b." and
                // then "a.b.".
                builder.insert(0, '.').insert(0, object.getAttribute("code"));
                type = object.getReference("parent");
            }
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
            return;
        }

        CreateControllerPageFrame frame = new CreateControllerPageFrame(env, parent, builder.toString());
        // The window ancestor of parentComponent must be a Frame, or this cast fails.
        frame.showAsDialog((Frame) SwingUtilities.getWindowAncestor(parentComponent), Dialog.ModalityType.DOCUMENT_MODAL);
    }

    /**
     * Ustawia identyfikator rodzica.
     *
     * @param parent identyfikator rodzica
     */
    public void setParent(OmeaObjectId parent) {
        this.parent = parent;
    }
}
