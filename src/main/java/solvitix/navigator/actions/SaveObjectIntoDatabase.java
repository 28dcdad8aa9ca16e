/*
 * Opens a SaveObjectIntoDatabaseFrame for the selected object as a document-modal dialog over the
 * parent component. Any OmeaException from building or showing the frame is reported as an error
 * message.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.PalioEnvironment;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class SaveObjectIntoDatabase extends AbstractAction {
    private final PalioEnvironment environment;
    private final Component parentComponent;
    private OmeaObjectId selectedItem;

    public SaveObjectIntoDatabase(PalioEnvironment environment, Component parentComponent) {
        // The action has no text and shows only the Groovy icon.
        super(null, ObjectTypes.GROOVY_ICON);

        this.environment = environment;
        this.parentComponent = parentComponent;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A new frame is built on every invocation with whatever item setItem last stored,
            // which may still be null.
            SaveObjectIntoDatabaseFrame createRevisionPane = new SaveObjectIntoDatabaseFrame(environment, selectedItem);
            createRevisionPane.showAsDialog(parentComponent, Dialog.ModalityType.DOCUMENT_MODAL);
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
        }
    }

    public void setItem(OmeaObjectId item) {
        this.selectedItem = item;
    }
}
