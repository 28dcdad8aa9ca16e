/*
 * Keeps a set of selected objects drawn from an ObjectSetModel, plus one focused item that
 * updateSelected keeps inside that set, and fires selection events for each change. Objects that
 * leave the model while selected are parked in a back-selection list, newest first, and the model
 * listener puts them back into the selection when they reappear. Each mutator edits the set, fires
 * added or removed events, then calls updateSelected to re-derive the focused item. User-driven
 * mutators empty the back-selection first, while model-driven updates may refill the focus from it
 * or from defaultObject. Subclasses supply the Swing components, model hooks and scrolling.
 */
package torn.omea.gui.selectors;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;

/**
 * <p>
 * Utility base class for building Selector implementations.
 * </p>
 *
 * @see AbstractSelector
 */
public abstract class AdvancedSelector<O> extends AbstractSelector<O> {

    // -------------------------------------------------------------
    // Selection handling
    // -------------------------------------------------------------

    private final Set<O> selection = new HashSet<O>();

    /**
     * Objects that were selected but are not in the selectable model right now. Index 0 is the
     * most recently lost, so restores prefer it; any user-driven selection change empties the
     * list.
     */
    private final List<O> backSelection = new ArrayList<O>(2);

    /**
     * Live read-only view of selection handed out by getSelectedItems, so callers see later
     * changes without copying.
     */
    private final Set<O> unmodifiableSelection = Collections.unmodifiableSet(selection);

    /**
     * The focused item: null when nothing is selected, otherwise reset by updateSelected to a
     * member of selection.
     */
    private O selected = null;


    // -------------------------------------------------------------
    // Life
    // -------------------------------------------------------------

    protected final JComponent control;

    protected final JComponent pane;

    private final ObjectSetModel<O> selectable;

    /**
     * The model listener is registered before initializeDataModel runs; that hook is called from
     * this constructor, so subclass field initializers have not run yet when it executes.
     */
    protected AdvancedSelector(JComponent control, JComponent pane, ObjectSetModel<O> selectable) {
        this.control = control;
        this.pane = pane;
        this.selectable = selectable;
        if (selectable != null)
            selectable.addObjectSetListener(new SelectableListener());
        initializeDataModel();
    }

    /**
     * Invoked after the selector is constructed. Use this
     * to install data model hooks needed to keep internal
     * data structures up-to-date.
     */
    protected abstract void initializeDataModel();

    /**
     * Override this to provide automatic selection.
     */
    protected O defaultObject(O prioritizedDefaultObject) {
        // Only reached from updateSelected with selected null, which means selection is empty
        // there, so this base version returns null and a subclass must override it for
        // auto-selection to pick anything.
        if (!selection.isEmpty())
            return selection.iterator().next();
        return null;
    }

    public ObjectTransferModel getTransferModel() {
        return selectable;
    }

    /**
     * Re-derives selected in fixed steps: drop it if it left selection, else take any member of
     * selection. Only for a non-user change with nothing selected does it try back-selection from
     * newest to oldest, then defaultObject if auto-selection is on. Example: back-selection [b, a]
     * with only a in the model makes a selected and removes it from the list. aboutObject is used
     * only as the hint for defaultObject.
     */
    protected void updateSelected(boolean userAction, O aboutObject) {
        O oldSelected = selected;
        if (selected != null && !selection.contains(selected)) {
            selected = null; // this doesn't represent selected item anymore
        }

        if (selected == null && !selection.isEmpty()) {
            selected = selection.iterator().next(); // set first item on current selection as selected
        }

        if (!userAction && selected == null) { // try to back-select back-selected item
            for (Iterator<O> it = backSelection.iterator(); it.hasNext(); ) {
                O object = it.next();
                if (canSelect(object)) {
                    selected = object;
                    it.remove();    // remove from back-selection stack
                    break;
                }
            }
            if (selected == null && autoSelectionEnabled) {
                selected = defaultObject(aboutObject);
                assert selected == null || canSelect(selected);
            }
            if (selected != null) { // add to selection, too
                // Holds because the step above already picked a member if the set was non-empty;
                // the recovered item is added so selected stays inside selection.
                assert selection.isEmpty();
                selection.add(selected);
                fireSomeSelectionAdded(Collections.singleton(selected));
            }
        }

        // Identity comparison against the state before all steps, so at most one event fires per
        // call and none if the same instance ends up selected.
        if (selected != oldSelected) {
            fireSelectedObjectChanged(oldSelected, selected);
        }
    }

    public boolean canSelect(O object) {
        return selectable.contains(object);
    }

    /**
     * In single mode, empties the set before an add so it never holds two items; the old member is
     * reported alone since the set held at most one.
     */
    private void clearIfSingleSelection() {
        if (!multipleSelectionEnabled && !selection.isEmpty()) {
            Collection<O> old = Collections.singleton(selection.iterator().next());
            selection.clear();
            fireSomeSelectionRemoved(old);
        }
    }


    //--------------------------------------------------------------
    // Scrolling
    //--------------------------------------------------------------

    protected abstract void scrollToSelectedItem(O item);

    /**
     * Reads selected when the dispatch runs, not when it was scheduled, so it scrolls to whatever
     * is focused by then and does nothing if nothing is.
     */
    private final SmartSwingDispatcher scrollerToSelectedItem =
            new SmartSwingDispatcher() {
                protected void dispatchEvent() {
                    if (selected != null)
                        scrollToSelectedItem(selected);
                }
            };

    protected void scheduleScrollingToSelectedItem() {
        scrollerToSelectedItem.invokeLater();
    }


    //--------------------------------------------------------------
    // Selection management
    //--------------------------------------------------------------

    public O getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(O item) {
        // A null item clears the selection by passing an empty set.
        setSelectedItems(item != null ? Collections.singleton(item) : Collections.<O>emptySet());
    }

    /**
     * If none, select something.
     */
    public void autoselect() {
        // Model-style update with no hint: with nothing selected, fills the focus from
        // back-selection or, if auto-selection is on, from defaultObject.
        updateSelected(false, null);
    }

    /**
     * User-action path: back-selection is discarded and updateSelected will not restore from it.
     * No canSelect check is made, so callers pass objects the model contains.
     */
    protected void addSelectedItem(O item) {
        backSelection.clear(); // reset back-stack
        clearIfSingleSelection();
        selection.add(item);
        fireSomeSelectionAdded(Collections.singleton(item));
        updateSelected(true, item);
    }

    /**
     * Fires a removal event for item whether or not it was in the set; updateSelected then moves
     * the focus to another member if item was focused.
     */
    protected void removeSelectedItem(O item) {
        backSelection.clear(); // reset back-stack
        selection.remove(item);
        fireSomeSelectionRemoved(Collections.singleton(item));
        updateSelected(true, item);
    }

    protected void addSelectedItems(Collection<O> items) {
        backSelection.clear(); // reset back-stack
        clearIfSingleSelection();
        if (multipleSelectionEnabled) {
            selection.addAll(items);
            fireSomeSelectionAdded(items);
        } else {
            // In single mode items must not be empty, since its first element is taken unchecked;
            // the others are ignored.
            O one = items.iterator().next();
            selection.add(one);
            fireSomeSelectionAdded(Collections.singleton(one));
        }

        updateSelected(true, null);
    }

    protected void removeSelectedItems(Collection<O> items) {
        backSelection.clear(); // reset back-stack
        // The removal event reports every given item, including ones that were not selected.
        selection.removeAll(items);
        fireSomeSelectionRemoved(items);

        updateSelected(true, null);
    }

    public int getSelectedItemCount() {
        return selection.size();
    }

    public boolean isSelected(O object) {
        return selection.contains(object);
    }

    public Set<O> getSelectedItems() {
        return unmodifiableSelection;
    }

    /**
     * Replaces the whole selection: one removal event for the old contents, then each object the
     * model contains is added, while objects it lacks go to back-selection so they return when
     * inserted. In single mode the loop stops at the first selectable object; later ones are
     * neither selected nor parked. Example: single mode, items [x, y, z] with x absent from the
     * model: x is parked, y selected, z ignored.
     */
    public void setSelectedItems(Collection<O> items) {
        // reset back-stack
        backSelection.clear();

        // Copy taken before clear so the removal event still carries the old members.
        List<O> old = selection.isEmpty() ? null : new ArrayList<O>(selection);
        selection.clear();
        if (old != null)
            fireSomeSelectionRemoved(old);

        for (Iterator<O> it = items.iterator(); it.hasNext(); ) {
            O object = it.next();
            if (!canSelect(object)) { // selection cannot contain a object that doesn't exist (this helps keeping consistency of selection and back-selection)
                backSelection.add(object);
                continue;
            }

            selection.add(object);
            if (!multipleSelectionEnabled) {
                fireSomeSelectionAdded(Collections.singleton(object));
                break;
            }
        }
        // Multi mode reports the whole new set in one event, even when it is empty.
        if (multipleSelectionEnabled)
            fireSomeSelectionAdded(unmodifiableSelection);

        // select one item
        updateSelected(true, null);
    }


    //--------------------------------------------------------------
    // Miscelaneous
    //--------------------------------------------------------------

    public JComponent getControl() {
        return control;
    }

    public JComponent getPane() {
        return pane;
    }


    //--------------------------------------------------------------
    // Selected item management
    //--------------------------------------------------------------

    private boolean autoSelectionEnabled = false;

    public boolean isAutoSelectionEnabled() {
        return autoSelectionEnabled;
    }

    public void setAutoSelectionEnabled(boolean autoSelectionEnabled) {
        this.autoSelectionEnabled = autoSelectionEnabled;
    }


    //--------------------------------------------------------------
    // Multiple-selection mode
    //--------------------------------------------------------------

    private boolean multipleSelectionEnabled = false;

    /**
     * Turning multiple selection off collapses the set to the focused item, or to nothing if none
     * is focused.
     */
    public void setMultipleSelectionEnabled(boolean enable) {
        multipleSelectionEnabled = enable;
        if (!multipleSelectionEnabled)
            setSelectedItem(selected);
    }

    public boolean isMultipleSelectionEnabled() {
        return multipleSelectionEnabled;
    }


    //--------------------------------------------------------------
    // Miscellaneous
    //--------------------------------------------------------------

    protected void showMenuLater(final JPopupMenu menu, final MouseEvent e) {
        // Deferred to a later event-dispatch turn; brings the control's window forward and focuses
        // the control before showing the menu at the event's coordinates, taken as relative to
        // control.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtilities.windowForComponent(control).toFront();
                control.requestFocusInWindow();
                menu.show(control, e.getX(), e.getY());
            }
        });
    }


    //--------------------------------------------------------------
    // Selectable object listener
    //--------------------------------------------------------------

    private class SelectableListener implements ObjectSetListener<O> {

        /**
         * Move from back-selection
         */
        public void contentChanged() {
            // Reconciles after an arbitrary model change in three passes. Selected objects the
            // model no longer holds are pulled out; back-selected objects it holds again are
            // restored, in single mode only while the set is empty, and leave back-selection
            // either way; last, the pulled-out objects go to the front of back-selection. One
            // general selectionChanged event replaces per-item events.
            boolean selectionChanged = false;
            List<O> selectedToBack = null;
            for (Iterator<O> it = selection.iterator(); it.hasNext(); ) {
                O object = it.next();
                if (canSelect(object))
                    continue;
                it.remove();
                if (selectedToBack == null) {
                    selectedToBack = new LinkedList<O>();
                }
                selectedToBack.add(object);
                selectionChanged = true;
            }
            for (Iterator<O> it = backSelection.iterator(); it.hasNext(); ) {
                O object = it.next();
                if (!canSelect(object))
                    continue;
                it.remove(); // remove from back-selection stack
                // In single mode with a member already present, the restorable object is discarded
                // rather than kept for later.
                if (!selection.isEmpty() && !multipleSelectionEnabled) // keep.
                    continue;
                selection.add(object);
                selectionChanged = true;
            }
            if (selectedToBack != null) {
                // Added after the restore pass and at index 0, so these newest losses are tried
                // first by later restores.
                backSelection.addAll(0, selectedToBack);
            }
            if (selectionChanged) {
                fireSelectionChanged();
            }
            // Non-user update so the focus can fall back to back-selection or defaultObject.
            updateSelected(false, null);
        }

        /**
         * Return back-selected item to
         * current selection.
         */
        public void objectInserted(O object) {
            // An inserted object that was back-selected leaves the list regardless; it rejoins the
            // selection only in multi mode or when nothing is selected, so an existing single
            // selection stays.
            if (backSelection.contains(object)) {
                backSelection.remove(object);
                if (selection.isEmpty() || multipleSelectionEnabled) { // don't change existing selection if not needed
                    selection.add(object);
                    fireSomeSelectionAdded(Collections.singleton(object));
                    updateSelected(false, object);
                }
            } else {
                // A new object may give auto-selection a candidate when nothing is focused; it is
                // passed as the hint to defaultObject.
                if (selected == null && autoSelectionEnabled)
                    updateSelected(false, object);
            }
        }

        /**
         * Move removed selected object
         * to back-selection.
         */
        public void objectRemoved(O object) {
            // The lost object goes to the front of back-selection so it is the first restored when
            // it returns.
            if (selection.contains(object)) {
                selection.remove(object);
                backSelection.add(0, object);
                fireSomeSelectionRemoved(Collections.singleton(object));
            }
            // Runs even when object was not selected; if the focused item was removed, focus moves
            // to another member, a back-selected object or the default.
            updateSelected(false, object); // handle removal of selected item
        }
    }
}
