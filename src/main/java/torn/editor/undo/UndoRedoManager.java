package torn.editor.undo;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

/**
 * The UndoRedoManager gathers a queue of undoable edits.
 * Typically, this instance is registered as a listener for undoable
 * edit events of a document (via
 * {@link javax.swing.text.Document#addUndoableEditListener}).
 * <p>
 * Edits that arrive within <code>coalesceUndoableEditsThreshold</code>
 * milliseconds of the previous one are added to the same
 * {@link CompoundEdit}, which is then undone or redone as one step.
 * <p>
 * By default, the manager stores up to 20 such compound edits and
 * the coalescing threshold is 250 milliseconds. These values are
 * configurable by changing the values of <code>maxUndoItems</code>
 * and <code>coalesceUndoableEditsThreshold</code>.
 */
public class UndoRedoManager implements UndoableEditListener {

    /**
     * Holds CompoundEdits, oldest first. Entries after activeEditIndex are the redo history, and
     * the entry at activeEditIndex is the next one to undo.
     */
    private final ArrayList editList = new ArrayList();
    /**
     * The value is -1 when there is nothing to undo.
     */
    private int activeEditIndex = -1;

    private long lastEditEventTimestamp = 0;
    private int maxUndoItems = 20;
    private int coalesceUndoableEditsThreshold = 250;
    private boolean merge = false;

    protected ListenerList listenerList = new ListenerList();

    private void removeEdit(int editIndex) {
        CompoundEdit edit = (CompoundEdit) editList.get(editIndex);
        // The discarded edit is killed before removal so that it releases its state and can no
        // longer be undone or redone.
        edit.die();
        editList.remove(editIndex);
    }

    // Accumulates the incoming edits into CompoundEdits as described
    // in the class comment.
    @Override
    public void undoableEditHappened(UndoableEditEvent e) {

        // These flags are captured before the history is changed, so that listeners are notified
        // only when the undo/redo availability actually flips.
        boolean couldUndo = canUndo();
        boolean couldRedo = canRedo();

        // remove redo info
        for (int i = editList.size() - 1; i > activeEditIndex; i--)
            removeEdit(i);

        long currentEventTimestamp = System.currentTimeMillis();

        CompoundEdit currentEdit = (activeEditIndex == -1) ? null : (CompoundEdit) editList.get(activeEditIndex);

        // A new group is started when there is no current edit, or when the current one was closed
        // by an undo or redo.
        boolean createNewCompoundEdit = ((currentEdit == null) || !currentEdit.isInProgress());

        if (createNewCompoundEdit == false && !merge)
        {
            long timeSinceLastEdit = currentEventTimestamp - lastEditEventTimestamp;
            // For example, with the 250 ms threshold, an edit 300 ms after the previous one starts
            // a new compound edit, while one after 200 ms joins the open one.
            if (timeSinceLastEdit > coalesceUndoableEditsThreshold)
                createNewCompoundEdit = true;
        }

        if (createNewCompoundEdit)
        {
            // The previous group is closed so that it is undone as a complete unit.
            if ((currentEdit != null) && (currentEdit.isInProgress()))
                currentEdit.end();

            activeEditIndex++;
            currentEdit = new CompoundEdit();
            editList.add(currentEdit);
        }

        currentEdit.addEdit(e.getEdit());
        lastEditEventTimestamp = currentEventTimestamp;

        // check undo size
        if (editList.size() > maxUndoItems)
        {
            removeEdit(0);
            activeEditIndex--;
        }

        // notify if redo was possible before or undo was not
        if ((couldRedo) || (!couldUndo))
            fireStateChanged();
    }

    /**
     * While merging, each edit joins the current compound edit however long after the previous
     * edit it comes, so a series of edits is undone as one step.
     */
    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /**
     * Returns true if there is at least one edit to be undone.
     */
    public boolean canUndo() {
        return (activeEditIndex >= 0);
    }

    /**
     * Returns true if there is at least one edit to be redone.
     */
    public boolean canRedo() {
        return (activeEditIndex < (editList.size() - 1));
    }

    /**
     * Deletes all edits that are currently in the
     * undo storage buffer and fires a state-changed
     * event.
     */
    public void clear() {

        for (int i = editList.size() - 1; i >= 0; i--)
            removeEdit(i);
        activeEditIndex = -1;
        fireStateChanged();
    }

    /**
     * Undoes the last undoable editing action.
     */
    public void undo() throws CannotUndoException {

        if (!canUndo())
            throw new CannotUndoException();

        CompoundEdit currentEdit = (CompoundEdit) editList.get(activeEditIndex);
        // The edit must be ended before undo, because a CompoundEdit still in progress refuses to
        // undo. Ending it also makes the next incoming edit start a fresh group.
        if (currentEdit.isInProgress())
            currentEdit.end();
        currentEdit.undo();

        activeEditIndex--;

        fireStateChanged();
    }

    /**
     * Redoes the next editing action that was most
     * recently undone.
     */
    public void redo() throws CannotRedoException {

        if (!canRedo())
            throw new CannotRedoException();

        // The index moves forward first, because the edit to redo is the one just after the last
        // applied edit.
        activeEditIndex++;
        CompoundEdit currentEdit = (CompoundEdit) editList.get(activeEditIndex);

        if (currentEdit.isInProgress())
            currentEdit.end();

        currentEdit.redo();
        fireStateChanged();
    }

    /**
     * Defines the maximum gap in milliseconds between edits
     * that are grouped together into one undoable action
     * as described in the class-level documentation.
     * <p>
     * The default value is 250ms.
     */
    public int getCoalesceUndoableEditsThreshold() {
        return coalesceUndoableEditsThreshold;
    }

    public void setCoalesceUndoableEditsThreshold(int value) {

        if (value < 0)
            throw new IllegalArgumentException();

        coalesceUndoableEditsThreshold = value;
    }

    /**
     * Defines the maximum number of undoable items that this
     * undo manager maintains. When the number of items is to
     * be exceeded, the oldest item is deleted from the queue.
     */
    public int getMaxUndoItems() {
        return maxUndoItems;
    }

    public void setMaxUndoItems(int value) {

        if (value < 1)
            throw new IllegalArgumentException();

        if (maxUndoItems != value)
        {
            maxUndoItems = value;

            // check undo size
            int overflowSize = editList.size() - maxUndoItems;
            if (overflowSize > 0)
            {
                // The index is moved back by the number of oldest entries that will be removed. If
                // that would push it below -1, every undoable edit would be lost, so the whole
                // history is cleared instead.
                activeEditIndex -= overflowSize;
                if (activeEditIndex < -1)
                    clear();
                else
                {
                    // This removes exactly overflowSize entries from the front. The counter is
                    // pre-decremented, so for example an overflow of 3 runs the body three times.
                    while (--overflowSize >= 0)
                        removeEdit(0);
                }
                fireStateChanged();
            }
        }
    }

    /**
     * Adds a new change listener that will be informed when
     * this instance's undoable edit history changes.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(l, ChangeListener.class);
    }

    /**
     * Removes a change listener that was previously added.
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(l, ChangeListener.class);
    }

    /**
     * Broadcasts the state changed event to all registered
     * {@link javax.swing.event.ChangeListener}.
     */
    protected void fireStateChanged() {
        if (!listenerList.isEmpty())
            listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, ChangeListener.class, new ChangeEvent(this));
    }
}
