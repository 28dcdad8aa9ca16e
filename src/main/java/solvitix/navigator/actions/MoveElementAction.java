/*
 * Lets the user move one object to a new place in the type tree through a dialog. setItem must be
 * called before actionPerformed, which builds the dialog on first use and reuses it after,
 * enabling the root-level button only for items of the "types" pool. The ok, onTop and cancel
 * methods are called by name from the buttons, the tree double-click and Escape. ok and onTop go
 * through moveItem, which validates against the environment context, then edits and commits or
 * cancels in the shared local context; a type gets a new parent reference, any other object a new
 * type reference.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.SharedBorders;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.utils.OmeaLogger;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;

/**
 * Action for changing of type of some object. Asks for new proper type and sets
 * object to the right position in tree.
 */
public class MoveElementAction extends AbstractAction {
    /**
     * Dialog parts created on the first actionPerformed and kept for later calls; ok, onTop and
     * cancel rely on them existing.
     */
    private CommonFrame frame;
    private TreeSelector selector;
    private GenericAction actionOnTop;

    /** Item to move. */
    private OmeaObjectId item;

    /** Current environment. */
    private final PalioEnvironment environment;

    /** Parent component for dialog location. */
    private final Component parent;

    /** Sets element to move. */
    public void setItem(OmeaObjectId objectId) {
        this.item = objectId;
    }

    /** Creates instance of action with given environment and parent. */
    public MoveElementAction(PalioEnvironment environment, Component parent) {
        this.environment = environment;
        this.parent = parent;
    }

    /** Constructs necessary GUI and shows the dialog. */
    public void actionPerformed(ActionEvent e) {
        // Builds the dialog only once; later calls reuse it and only reset the root-level button.
        if (frame == null) {
            ObjectPresentation<OmeaObjectId> content = environment.types.cachedPresentationForTree();
            CommonTree jTree = new CommonTree(environment.types.treeModel(), new ObjectChangesModel[]{content});
            jTree.setShowsRootHandles(true);
            jTree.setRootVisible(false);
            jTree.setCellRenderer(SwingModels.createTreeRenderer(content));
            ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[]{content,
                    environment.types.treeModel()});
            // The selector is given a null set; the border and the error reporter watch both the
            // presentation and the type tree.
            selector = new TreeSelector(jTree, new ObjectTransferBorder(Swing.scrollable(jTree, 400, 400),
                    allTransfers), environment.types.treeModel(), null);
            OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
            // A double-click in the tree does the same as OK by calling ok by name.
            Utils.onDoubleClick(selector.getPane(), new GenericActionListener(this, "ok"));

            frame = new CommonFrame(Language.getText("navigator.move-element.title"));
            frame.setParentFrameFromComponent(parent);
            frame.setModal(true);

            GenericAction actionOk = new GenericAction(CommonsLanguage.getText("generics.ok"),
                    new MethodInvocation(this, "ok"));
            GenericAction actionCancel = new GenericAction(CommonsLanguage.getText("generics.cancel"),
                    new MethodInvocation(this, "cancel"));
            actionOnTop = new GenericAction(Language.getText("navigator.move-element.on-top"), new MethodInvocation(
                    this, "onTop"));

            // OK stays disabled until a tree item is selected.
            ActionBuilder.enableWhenItemSelected(selector, actionOk);
            frame.setContentPane(Swing.border(Swing.borderVertical(8, null, selector.getPane(),
                    Utils.createMainButtonBar(new Object[]{actionOk, actionOnTop, actionCancel})), SharedBorders.empty8Pixels));

            // Escape runs cancel from any focused component inside the dialog.
            frame.getRootPane().registerKeyboardAction(actionCancel,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            frame.pack();
            CommonUIManager.installLookAndFeelHandler(frame, frame.getDisposables());
        }
        // Only types may be placed at root level, matching validateOperation, which rejects a null
        // parent for other objects; item must already be set, as a null item fails here.
        actionOnTop.setEnabled(item.getPool().getId().equals("types"));
        frame.setVisible(true);
    }

    /** Sets item to new position. */
    public void ok() {
        // When the move fails the dialog stays open so another target can be chosen.
        OmeaObjectId object = (OmeaObjectId) selector.getSelectedItem();
        if (object != null) {
            if (!moveItem(item, object)) {
                return;
            }
            frame.close();
        } else {
            Messages.showErrorMessage(Language.getText("generics.select-anything"));
        }
    }

    /** Moves item to root level. */
    public void onTop() {
        // A null target means the root level.
        if (!moveItem(item, null)) {
            return;
        }
        frame.close();
    }

    public void cancel() {
        frame.close();
    }

    private void validateOperation(OmeaContext context, OmeaObjectId object, OmeaObjectId newParent)
            throws OmeaException {
        // For a type, walks the "parent" chain upward from the new parent; meeting the object
        // itself would form a cycle, e.g. moving A under its child B finds B then A and fails.
        if (object.getPool().getId().equals("types")) {
            OmeaObjectId parent = newParent;
            while (parent != null) {
                if (parent.equals(object)) {
                    throw new OmeaException(Language.getText("Utils.checkForCircularity"));
                }
                parent = context.get(parent).getReference("parent");
            }
        } else if (newParent == null) {
            throw new OmeaException(Language.getText("generics.select-anything"));
        }
    }

    private void performOperation(EditableContext context, OmeaObject object, OmeaObjectId newParent)
            throws OmeaException {
        // A type is reparented through "parent", any other object is reassigned through "type".
        if (object.getPool().getId().equals("types")) {
            object.setReference("parent", newParent);
        } else {
            object.setReference("type", newParent);
        }
    }

    private boolean moveItem(OmeaObjectId what, OmeaObjectId where) {
        try {
            // Validation reads the environment context before any edit is made, so a rejected move
            // changes nothing.
            validateOperation(environment.context(), what, where);
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
            return false;
        }
        BOLikeContext context = environment.sharedLocalContext();
        try {
            OmeaObject holder = context.getEditable(what);
            performOperation(context, holder, where);
            context.commitChanges();
        } catch (OmeaException ex) {
            // Any failure cancels pending edits so the shared context keeps no partial change, and
            // false keeps the dialog open.
            context.cancelChanges();
            Messages.showErrorMessage(ex);
            return false;
        }
        return true;
    }
}
