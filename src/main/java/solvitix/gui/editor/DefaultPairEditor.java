/*
 * Edits the links between one master object and content objects, where each link is a pair stored
 * in a PairPool. The constructor builds a filtered set of pairs and shows the content side of
 * those pairs in a table selector with create, delete and refresh actions. It also derives the
 * unlinked content objects as the difference between all objects of the content type and those
 * shown. startEditing selects the master and narrows the pairs to it. Creating goes through
 * showPopup, which lists unlinked objects, and then createItem; deleteItem removes pairs. Both run
 * their transaction off the calling thread.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.util.ActionBuilder;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.dynamic.MethodInvocation;
import torn.gui.PopupList;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.DifferenceSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.utils.Threads;
import torn.util.VetoException;

public class DefaultPairEditor implements Editor {

    private final QuerySetModel pairs;

    private final PairPool pairPool;

    /**
     * Name of the pair slot that refers to the master; comparing it with the pool's left slot
     * decides the order of ids when a pair id is built.
     */
    private final String refToMaster;

    private final Selector details;

    /**
     * Content objects of the referenced type that are not among the content currently shown for
     * the master.
     */
    private final ObjectSetModel<OmeaObjectId> unselectedContent;

    private final PalioEnvironment project;

    /**
     * Assigned only when the editor is not read-only; showPopup places the popup relative to it.
     */
    private Component createItemButton;

    private JList unselectedList;

    /**
     * Created on the first showPopup call and reused afterwards.
     */
    private PopupList popup = null;

    private OmeaObjectId currentObjectId;

    private final Action createItemAction;

    public DefaultPairEditor(String name, PalioEnvironment environment, String pool, String refToContent, String refToMaster, boolean readOnly) {
        pairPool = (PairPool) environment.pool(pool);
        this.project = environment;
        this.refToMaster = refToMaster;

        pairs = environment.createEmptySet(pairPool);
        OmeaObjectSetModel content = new AccessedSetModel2(pairs, refToContent);
        Selector contentSelector = GenericComponents.createPalioTableSelector(environment, content, false, false, readOnly, null);
        // All objects of the pool referenced by refToContent, minus those already linked, form the
        // choices for a new link.
        unselectedContent = new DifferenceSetModel(environment.getType(pairPool.getReferencedPool(refToContent).getId()).all(), content);

        DefaultActionLocale locale = new DefaultActionLocale(pairPool.getReferencedPool(refToContent).getId());
        // The action calls showPopup by name through MethodInvocation, so renaming showPopup or
        // deleteItem also requires changing these strings.
        createItemAction = ActionBuilder.actionCreate(contentSelector, new MethodInvocation(this, "showPopup"), locale);
        // Stays disabled until startEditing supplies a non-null master.
        createItemAction.setEnabled(false);
        Action deleteItemAction = readOnly ? null : ActionBuilder.actionDelete(contentSelector, new MethodInvocation(this, "deleteItem"), locale);
        // In read-only mode the menu has no create or delete tools; the refresh action is always
        // present.
        details = MenuFactory.appendSmallTopMenu(
                contentSelector,
                name,
                readOnly ? null : new Object[]{
                        createItemButton = new ObjectTransferBorder(GUICreator.createToolBarButton(createItemAction), unselectedContent),
                        deleteItemAction
                },
                new Object[]{
                        ActionBuilder.defaultRefreshAction(content)
                }
        );
    }

    public Component getPane() {
        return details.getPane();
    }

    public void hidePopup() {
        if (popup != null)
            popup.hide();
    }

    public void showPopup() {
        // Places the popup directly under the button: a button at (100, 200) with height 24 gives
        // (100, 224).
        final Point buttonPosition = createItemButton.getLocationOnScreen();
        final Point popupLocation = new Point(buttonPosition.x, buttonPosition.y + createItemButton.getHeight());

        // On the first call, it waits until unselectedContent is ready, builds the list and popup,
        // and calls showPopup again, which then takes the else branch.
        if (popup == null) {
            OmeaModels.invokeWhenReady(unselectedContent, new Runnable() {
                public void run() {
                    unselectedList = createUnselectedList();
                    popup = new PopupList(details.getPane(), unselectedList);
                    showPopup();
                }
            }, null);
        } else if (unselectedContent.getObjectCount() > 0) {
            popup.show(popupLocation);
        }
    }

    private JList createUnselectedList() {
        final JList unselectedList = GenericComponents.createDefaultListSelector(project, unselectedContent, false).getControl();
        // Single selection, so each choice creates exactly one link.
        unselectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        unselectedList.addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent event) {
                        Object selected = unselectedList.getSelectedValue();
                        // Acts only if the button is released within the list's bounds, so
                        // releasing the mouse outside the list after a drag creates nothing.
                        if (selected != null && unselectedList.contains(event.getPoint())) {
                            createItem(selected);
                            hidePopup();
                        }
                    }
                }
        );
        unselectedList.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent event) {
                        int keyCode = event.getKeyCode();
                        // Space or Enter links the selected object, just as a mouse release does.
                        if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
                            Object selected = unselectedList.getSelectedValue();
                            if (selected != null) {
                                createItem(selected);
                                hidePopup();
                            }
                        }
                    }
                }
        );
        return unselectedList;
    }

    /**
     * Accepts either one content id or a Collection of ids. Each matching pair is made transitory,
     * and one commit is made at the end, so a failure rolls back all of them. The listener shows
     * errors reported by the context and is removed in the finally block.
     */
    public void deleteItem(final Object object) {
        // Without a master there is no pair id to build, so nothing is deleted.
        if (currentObjectId == null)
            return;
        Threads.startAsynchronous(
                false,
                new Runnable() {
                    public void run() {
                        TransactionContext context = new TransactionContext(project.context());
                        EditableContextListener listener = new EditableContextListener() {
                            public void stateChanged(EditableContext context) {
                            }

                            public void changesCanceled(EditableContext context) {
                            }

                            public void changesCommited(EditableContext context) {
                            }

                            public void errorOccurred(EditableContext context, OmeaException ex) {
                                Messages.showErrorMessage(ex);
                            }

                            public void objectChanged(EditableContext context, OmeaObjectId id) {
                            }
                        };
                        context.addEditableContextListener(listener);
                        try {
                            if (object instanceof Collection) {
                                for (Object o : ((Collection) object)) {
                                    OmeaObjectId contentObject = (OmeaObjectId) o;
                                    // If the left slot is the master's, the id is (master,
                                    // content); otherwise it is (content, master).
                                    PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
                                            ? pairPool.getObjectId(currentObjectId, contentObject)
                                            : pairPool.getObjectId(contentObject, currentObjectId);
                                    context.getEditable(id).makeTransitory();
                                }
                            } else {
                                PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
                                        ? pairPool.getObjectId(currentObjectId, ((OmeaObjectId) object))
                                        : pairPool.getObjectId(((OmeaObjectId) object), currentObjectId);
                                context.getEditable(id).makeTransitory();
                            }
                            context.commit();
                        } catch (OmeaException e) {
                            context.rollback();
                            Messages.showErrorMessage(e);
                        } finally {
                            context.removeEditableContextListener(listener);
                        }
                    }
                }
        );
    }

    public void createItem(final Object object) {
        if (currentObjectId == null)
            return;
        // Runs performProcess in the background under a progress monitor tied to createItemButton;
        // the process can be canceled.
        new MonitoredBackgroundProcess("Item creation process", false, createItemButton, Language.getText("DefaultPairEditor.item-creation")) {
            public void performProcess() {
                final TransactionContext context = new TransactionContext(project.context());
                EditableContextListener listener = new EditableContextListener() {
                    public void stateChanged(EditableContext context) {
                    }

                    public void changesCanceled(EditableContext context) {
                    }

                    public void changesCommited(EditableContext context) {
                    }

                    public void errorOccurred(EditableContext context, OmeaException ex) {
                        Messages.showErrorMessage(ex);
                    }

                    public void objectChanged(EditableContext context, OmeaObjectId id) {
                    }
                };
                context.addEditableContextListener(listener);
                try {
                    PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
                            ? pairPool.getObjectId(currentObjectId, ((OmeaObjectId) object))
                            : pairPool.getObjectId(((OmeaObjectId) object), currentObjectId);
                    // A cancel requested before the pair is created rolls back an empty
                    // transaction and creates nothing.
                    if (isCanceled()) {
                        context.rollback();
                        return;
                    }
                    // Creates the pair object identified by id and makes it permanent before the
                    // commit.
                    context.newTransitoryObject(Queries.is(id)).makePermanent();
                    context.commit();
                } catch (OmeaException e) {
                    // The process is canceled, and the error is shown on the GUI thread before the
                    // transaction is rolled back.
                    cancel();
                    executeGUI_anyway(
                            new Runnable() {
                                public void run() {
                                    Messages.showErrorMessage(e);
                                }
                            }
                    );
                    context.rollback();
                } finally {
                    context.removeEditableContextListener(listener);
                }
            }
        }.start();
    }

    public void cancelEditing() throws VetoException {

    }

    /**
     * A null item clears the filter to an empty set and disables the create action.
     */
    public void startEditing(Object item) {
        currentObjectId = (OmeaObjectId) item;
        if (currentObjectId != null) {
            pairs.setFilter(Queries.refAccess(pairPool, refToMaster, currentObjectId));
        } else
            pairs.setEmptyFilter();
        createItemAction.setEnabled(currentObjectId != null);
    }

    public void stopEditing() {
        // Stopping is the same as starting with no master.
        startEditing(null);
    }
}
