/*
 * Keeps a back/forward history of the objects a selector selects, capped at maxItems entries. The
 * selector's listener records each non-null selection through add, which drops any forward entries
 * and trims the oldest when the cap is passed. back and forward move the position and browse the
 * stored object again, setting navigating so that the selection change this causes is not recorded
 * as a new entry. The two actions from createActions share this state and are enabled according to
 * the position.
 */
package solvitix.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Back and forward through the objects selected in a selector. Going back or forward browses the
 * object again; a new selection drops the entries after the current one.
 */
public class History {
    /**
     * Called with the stored object each time back or forward moves to it.
     */
    private final BrowseRequestHandler browseRequestHandler;
    /**
     * Oldest entry first; position indexes into this list.
     */
    private final List<Object> items = new ArrayList<Object>();
    /**
     * -1 while the history is empty; otherwise it is the index of the current entry.
     */
    private int position = -1;
    private int maxItems = 20;
    /**
     * True only while go() is browsing, so selections reported during that call are not added.
     */
    private boolean navigating;
    private Action back;
    private Action forward;

    private History(Selector<Object> selector, BrowseRequestHandler browseRequestHandler) {
        this.browseRequestHandler = browseRequestHandler;
        selector.addObjectSelectionListener(new SelectedObjectListener<Object>() {
            public void selectedObjectChanged(Object previous, Object next) {
                if (next != null && !navigating)
                    add(next);
            }
        });
    }

    /**
     * The session argument is not used in building the history.
     */
    public static History createHistory(Session session, Selector selector, BrowseRequestHandler browseRequestHandler) {
        return new History(selector, browseRequestHandler);
    }

    public void setMaxItems(int maxItems) {
        // Values below 1 become 1, and the list is trimmed at once, keeping the current entry.
        // Example: 5 items, position 3, new limit 2: the first entry is removed three times
        // (position 2, 1, 0), leaving 2 items. With position 0, entries are removed from the end
        // instead.
        this.maxItems = Math.max(1, maxItems);
        while (items.size() > this.maxItems) {
            if (position > 0)
                removeFirst();
            else
                items.remove(items.size() - 1);
        }
        updateActions();
    }

    /**
     * The back and the forward action, in this order.
     */
    public Action[] createActions() {
        // The actions call back() and forward() through method invocations named by string.
        back = new PreferencedGenericAction("generics.previous",
                new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/arrowLeft.png")),
                new Property(Action.SHORT_DESCRIPTION, Language.getText("generics.previous")),
                new MethodInvocation(this, "back"));
        forward = new PreferencedGenericAction("generics.next",
                new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/arrowRight.png")),
                new Property(Action.SHORT_DESCRIPTION, Language.getText("generics.next")),
                new MethodInvocation(this, "forward"));
        // Enables the new actions to match any history already recorded.
        updateActions();
        return new Action[] { back, forward };
    }

    private void add(Object item) {
        // Selecting the current entry again adds nothing.
        if (position >= 0 && item.equals(items.get(position)))
            return;
        // A new selection after going back discards every entry after the current one.
        while (items.size() > position + 1)
            items.remove(items.size() - 1);
        items.add(item);
        position++;
        // Example with the default limit of 20: at 20 entries and position 19, adding gives 21
        // entries at position 20, then removeFirst leaves 20 entries at position 19.
        while (items.size() > maxItems)
            removeFirst();
        updateActions();
    }

    private void removeFirst() {
        items.remove(0);
        // Decremented so position still points at the same object after the shift.
        position--;
    }

    public void back() {
        // Does nothing at the oldest entry.
        if (position > 0)
            go(position - 1);
    }

    public void forward() {
        // Does nothing at the newest entry.
        if (position < items.size() - 1)
            go(position + 1);
    }

    private void go(int index) {
        // Position and action state change before browsing, so they hold even if browse throws.
        position = index;
        updateActions();
        navigating = true;
        try {
            browseRequestHandler.browse("object", items.get(index), null);
        } finally {
            // Cleared in finally so a failing browse does not stop later selections from being
            // recorded.
            navigating = false;
        }
    }

    private void updateActions() {
        // back and forward are null until createActions runs; both are assigned there together.
        if (back != null) {
            back.setEnabled(position > 0);
            forward.setEnabled(position < items.size() - 1);
        }
    }
}
