/*
 * Binds a Control to the value of a function model evaluated for the object being edited. refresh
 * evaluates the model on the calling thread while holding this object's lock, and records the
 * other objects read during evaluation through objectAccessed. sendToSwing then schedules run on
 * the Swing event thread, but only if the control's value or editability differs. User changes
 * arrive in stateChanged(ChangeEvent) and are written back through exp.updateResult. Transaction
 * and editable-context notifications call refresh when the edited object, or any recorded object,
 * was changed or deleted.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.Control;
import palio.application.util.Utils;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class ControlBasedEditor implements Editor, ChangeListener, ContextListener, EditableContextListener, Runnable, AccessionTracer {

    private OmeaObjectId editedObject = null;

    /**
     * Cyklická reference.
     */
    private boolean locked = false;

    /**
     * Priznak, zda je refresh uspesny a hodnota v controlu je platna.
     */
    private boolean valid = false;

    /**
     * Value and editability computed by refresh, which run later applies to the control on the
     * Swing thread.
     */
    private Object shouldBeValue = null;

    private boolean shouldBeEditable = false;

    private final OmeaContext context;

    private final OmeaFunctionModel exp;

    private final Control control;

    /**
     * Starts true only for an EditableContext; stateChanged(EditableContext) later clears it while
     * the context is not editable or is committing.
     */
    private boolean contextEditable;

    public ControlBasedEditor(OmeaContext context, OmeaFunctionModel exp, Control control) {
        this.context = context;
        this.exp = exp;
        this.control = control;
        control.addChangeListener(this);
        context.addContextListener(this);
        contextEditable = context instanceof EditableContext;
        if (contextEditable)
            ((EditableContext) context).addEditableContextListener(this);
        // The control stays read-only until a refresh succeeds for an edited object.
        control.setEditable(false);
    }

    // synchronizace musi zamezit tomu, aby byla hodnota v controlu pouzivana
    // pred dokoncenim jeji synchronizace
    private synchronized void refresh() {
        // While run is applying a value to the control, locked is true and refresh does nothing.
        if (locked)
            return;
        // Cleared before evaluation so the list holds only objects read by the latest evaluation.
        clearAccessedObjectList();
        if (editedObject == null) {
            shouldBeValue = null;
            shouldBeEditable = false;
            sendToSwing();
            return;
        }
        try {
            // Passing this as the tracer makes the model report each object it reads to
            // objectAccessed.
            this.shouldBeValue = exp.getResult(context, editedObject, this);
        } catch (OmeaException e) {
            e.printStackTrace();
            // On failure shouldBeValue keeps its previous value. valid becomes false, so
            // stateChanged writes nothing back, and the control is made read-only.
            valid = false;
            shouldBeEditable = false;
            sendToSwing();
            return;
        }
        valid = true;
        shouldBeEditable = contextEditable;
        sendToSwing();
    }

    private synchronized void sendToSwing() {
        // Posts to the Swing thread only when the control differs in value or editability, so
        // repeated refreshes with an unchanged result queue nothing.
        if (!Utils.equals(shouldBeValue, control.getValue()) || (shouldBeEditable != control.isEditable()))
            SwingUtilities.invokeLater(this);
    }

    /**
     * Executed on the Swing thread through invokeLater; because it is synchronized, it waits for
     * any refresh still in progress.
     */
    public synchronized void run() {
        locked = true;
        control.setEditable(shouldBeEditable);
        if (!Utils.equals(shouldBeValue, control.getValue()))
            control.setValue(shouldBeValue);
        locked = false;
    }

    private ArrayList accessedObjects = null;

    public synchronized void objectAccessed(OmeaObjectId id) {
        assert editedObject != null;
        // Compares by identity. The edited object is not recorded because the listeners check it
        // separately; the same id may be added more than once.
        if (id == editedObject)
            return;
        if (accessedObjects == null)
            accessedObjects = new ArrayList(2);
        accessedObjects.add(id);
    }

    private synchronized void clearAccessedObjectList() {
        if (accessedObjects == null)
            return;
        accessedObjects.clear();
    }

    public synchronized void startEditing(Object item) {
        editedObject = (OmeaObjectId) item;
        refresh();
    }

    public synchronized void stopEditing() {
        editedObject = null;
        refresh();
    }

    public void cancelEditing() throws VetoException {
        // NO OP
    }

    public java.awt.Component getPane() {
        return control.getPane();
    }

    public synchronized void stateChanged(ChangeEvent e) {
        // Writes back only when the context is editable, the last evaluation succeeded, run is not
        // applying a value, and an object is being edited.
        if ((contextEditable && valid) && !locked && editedObject != null) {
            try {
                exp.updateResult(context, editedObject, control.getValue());
            } catch (OmeaException e1) {
                e1.printStackTrace();
                // After a failed write, refresh reloads the model's value, replacing what the user
                // entered.
                refresh();
            }
        }
    }

    // context change listener

    public synchronized void transactionCommited(TransactionNotice notice) {
        if (editedObject == null)
            return;
        Collection changed = notice.getChangedObjects();
        Collection deleted = notice.getDeletedObjects();
        if (changed.contains(editedObject) || deleted.contains(editedObject)) {
            refresh();
            return;
        }
        if (accessedObjects == null)
            return;
        int s = accessedObjects.size();
        for (int i = 0; i < s; i++) {
            Object accessedObject = accessedObjects.get(i);
            if (changed.contains(accessedObject) || deleted.contains(accessedObject)) {
                refresh();
                return;
            }
        }
    }

    public void contextOpened() {
        refresh();
    }

    public void contextClosed() {
        // Only blocks further write-back; the control keeps its current value until the next
        // refresh.
        valid = false;
    }

    // editable context listener

    public synchronized void objectChanged(EditableContext context, OmeaObjectId id) {
        if (editedObject == null)
            return;
        if (id == editedObject || accessedObjects != null && accessedObjects.contains(id))
            refresh();
    }

    public void changesCanceled(EditableContext context) {
        // Reuses stateChanged(EditableContext) to recompute editability and reload the value after
        // a cancel.
        stateChanged(context);
    }

    public synchronized void changesCommited(EditableContext context) {
        // NO OP
    }

    public void stateChanged(EditableContext context) {
        // Editing is allowed only while the context is editable and not in the middle of a commit.
        contextEditable = context.isEditable() && !context.isCommitting();
        refresh();
    }

    public synchronized void errorOccurred(EditableContext context, OmeaException ex) {
        // NO OP
    }
}
