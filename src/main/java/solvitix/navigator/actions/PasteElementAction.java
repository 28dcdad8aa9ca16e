/*
 * Pastes a copy of the object that CopyElementAction currently holds, naming the copy through a
 * small modal dialog. The target is set first through setItem. actionPerformed then loads the
 * target and the copied object from the environment's shared local context into fields.
 * proceedObjectCopy fills a name field from the copied object's code and shows the dialog. The
 * dialog's OK button calls ok, which builds the new object from the target's object type and the
 * typed name, then updates its tag in a second commit.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.SharedBorders;
import palio.application.gui.SpringUtilities;
import palio.application.gui.Swing;
import palio.application.session.OmeaType;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/** Copy object */
public class PasteElementAction extends AbstractAction {
    /**
     * Built on the first paste and reused by later pastes; ok and cancel close it without
     * disposing it.
     */
    private CommonFrame copyObjectFrame;
    private JPanel copyObjectComponent;
    private JTextField newName;

    private final Component parent;

    /**
     * Must be set before the action fires, since actionPerformed loads it and ok reads it again
     * through the session context.
     */
    private OmeaObjectId item;
    /**
     * Filled by actionPerformed and read later by ok, so ok relies on a paste having run first.
     */
    private OmeaObject itemOmeaObject;
    private OmeaObject copiedItemOmeaObject;

    private final OmeaType type;

    public void setItem(OmeaObjectId item) {
        this.item = item;
    }

    public PasteElementAction(OmeaType type, Component parent) {
        this.type = type;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // With nothing copied the action does nothing and no dialog appears.
        if(CopyElementAction.getInstance().getItemToCopy() != null) {
            BOLikeContext context = type.environment().sharedLocalContext();
            try {
                itemOmeaObject = context.get(item);
                copiedItemOmeaObject = context.get(CopyElementAction.getInstance().getItemToCopy());
                proceedObjectCopy(itemOmeaObject);
            } catch (OmeaException ex) {
                // Discards any pending edits in the shared context before reporting the lookup
                // failure.
                context.cancelChanges();
                Messages.showErrorMessage(ex);
            }
        }
    }

    private void proceedObjectCopy(OmeaObject itemOmeaObject) throws OmeaException {
        // The dialog components are created only once, and later calls skip straight to refilling
        // the name field.
        if(copyObjectFrame == null) {
            copyObjectFrame = new CommonFrame(Language.getText("navigator.copy-element.title"));
            copyObjectComponent = new JPanel(new SpringLayout());

            // OMEA object name

            newName = new JTextField("", 20);

            final JLabel newNameLabel = new JLabel(Language.getText("navigator.copy-element.new-name"), SwingConstants.TRAILING);
            newNameLabel.setLabelFor(newName);

            copyObjectComponent.add(newNameLabel);
            copyObjectComponent.add(newName);

            // Lays the label and field out as one row of two columns, with 6-pixel offsets and
            // padding.
            SpringUtilities.makeCompactGrid(copyObjectComponent, 1, 2, 6, 6, true, true);

            copyObjectFrame.setParentFrameFromComponent(parent);
            copyObjectFrame.setModal(true);

            // MethodInvocation reaches ok and cancel by name, so renaming those public methods
            // detaches the buttons.
            final GenericAction action_ok = new GenericAction(CommonsLanguage.getText("generics.ok"), new MethodInvocation(this, "ok"));
            final GenericAction action_cancel = new GenericAction(CommonsLanguage.getText("generics.cancel"), new MethodInvocation(this, "cancel"));

            copyObjectFrame.setContentPane(Swing.border(Swing.borderVertical(8,null,copyObjectComponent, Utils.createMainButtonBar(new Object[]{action_ok,action_cancel})),
                    SharedBorders.empty8Pixels));
            // Escape runs the same cancel action from any focused component in the frame.
            copyObjectFrame.getRootPane().registerKeyboardAction(action_cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            copyObjectFrame.pack();

            CommonUIManager.installLookAndFeelHandler(copyObjectFrame, copyObjectFrame.getDisposables());
        }

        // Suggested name is the copied code's last dot-separated segment, so "a.b.c" becomes "c"
        // and "abc" stays "abc".
        String code = "";
        // Any runtime failure while reading or trimming the code leaves the field empty instead of
        // aborting the paste.
        try {
            code = (String) copiedItemOmeaObject.getAttribute("code");
            if(code.contains(".")) code = code.substring(code.lastIndexOf('.') + 1);
        } catch (RuntimeException ignored) {}

        newName.setText(code);

        copyObjectFrame.setLocationRelativeTo(copyObjectFrame.getRootPane());
        // The frame is modal, so this call returns only after ok or cancel closes it.
        copyObjectFrame.setVisible(true);
    }

    public void ok() throws OmeaException {
        type.environment().context();
        final BOLikeContext context = type.environment().sharedLocalContext();
        try {

            OmeaObject newObject = context.newTransitoryObject(Queries.all(PalioMetaData.objects()));

            // read target object's data
            ((Session) type.environment().getSession()).palio().context().get(item).getAttribute("code");
            ((Session) type.environment().getSession()).palio().context().get(itemOmeaObject.getReference("tag")).getAttribute("content");

            // set new object data
            newObject.setReference("object-type", itemOmeaObject.getReference("object-type"));
            newObject.setAttribute("code", newName.getText());
            newObject.setAttribute("name", newName.getText());

            // This commit comes before the new object's tag reference is read back by id and
            // edited.
            context.commitChanges();

            // update tag content
            OmeaObject newObjectTag = context.getEditable(context.get(newObject.getId()).getReference("tag"));

            newObjectTag.setAttribute("content", "some copied text!");

            context.commitChanges();
            copyObjectFrame.close();

        } catch(OmeaException e) {
            // Pending edits are rolled back and the error is rethrown, leaving the dialog open;
            // changes from an earlier successful commit are not covered by this rollback.
            context.cancelChanges();
            throw e;
        }
    }

    /**
     * Closes the dialog without touching the shared context.
     */
    public void cancel() {
        copyObjectFrame.close();
    }
}
