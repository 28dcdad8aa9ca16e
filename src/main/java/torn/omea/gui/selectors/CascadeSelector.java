/*
 * Combines a master and a detail selector into one selector, shown in a vertical split pane, whose
 * selection is the detail selector's. When the master's focused object changes, the CascadeHandler
 * adjusts the detail; the detail's selection events are re-fired as this selector's own.
 * setSelectedItem goes the other way: the handler adjusts the master first, then the detail is
 * set, while forwarded focus events are held back so listeners get a single focus-change event.
 */
package torn.omea.gui.selectors;

import java.util.Collection;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import torn.omea.gui.models.ObjectTransferModel;
import torn.util.ListenerList;

public class CascadeSelector extends AbstractSelector {
    private final Selector masterSelector;
    private final Selector detailSelector;
    private final CascadeHandler cascadeHandler;
    private final JComponent pane;

    /**
     * All three arguments are required; the pane is built and the listeners installed here, so
     * createPane overrides run before subclass fields are initialized.
     */
    public CascadeSelector(Selector masterSelector, Selector detailSelector, CascadeHandler cascadeHandler) {
        if (masterSelector == null || detailSelector == null || cascadeHandler == null) {
            throw new IllegalArgumentException();
        }
        this.masterSelector = masterSelector;
        this.detailSelector = detailSelector;
        this.cascadeHandler = cascadeHandler;
        this.pane = createPane(masterSelector, detailSelector);
        installHandlers();
    }

    private void installHandlers() {
        // Only the master's focus changes are followed; the detail is watched for both focus and
        // set changes so all of them can be forwarded.
        MasterHandler masterHandler = new MasterHandler();
        masterSelector.addObjectSelectionListener(masterHandler);
        DetailHandler detailHandler = new DetailHandler();
        detailSelector.addObjectSelectionListener(detailHandler);
        detailSelector.addSelectionListener(detailHandler);
    }

    /**
     * True only inside setSelectedItem; makes DetailHandler drop the detail's focus events, which
     * setSelectedItem replaces with its own.
     */
    private boolean selectItemProxyDisabled = false;

    protected ListenerList listenerList = new ListenerList();

    final class MasterHandler implements SelectedObjectListener {
        public void selectedObjectChanged(Object previous, Object next) {
            cascadeHandler.adjustDetailSelector(CascadeSelector.this, next);
        }
    }

    public ObjectTransferModel getTransferModel() {
        return detailSelector.getTransferModel();
    }

    final class DetailHandler
            implements SelectedObjectListener, SelectionListener {
        public void selectedObjectChanged(Object previous, Object next) {
            // Set changes below are forwarded even while the flag is up; only focus events are
            // held back.
            if (!selectItemProxyDisabled) {
                fireSelectedObjectChanged(previous, next);
            }
        }

        public void selectionChanged() {
            fireSelectionChanged();
        }

        public void someSelectionAdded(Collection items) {
            fireSomeSelectionAdded(items);
        }

        public void someSelectionRemoved(Collection items) {
            fireSomeSelectionRemoved(items);
        }
    }

    protected JComponent createPane(Selector masterSelector, Selector detailSelector) {
        // Master pane on top, detail pane below.
        return new JSplitPane(JSplitPane.VERTICAL_SPLIT, masterSelector.getPane(), detailSelector.getPane());
    }

    public JComponent getPane() {
        return pane;
    }

    public Object getSelectedItem() {
        return detailSelector.getSelectedItem();
    }

    public Set getSelectedItems() {
        return detailSelector.getSelectedItems();
    }

    public void setSelectedItem(Object newItem) {
        Object oldItem = getSelectedItem();
        // eq skips all work and events when the same or an equal item is set again, null included.
        if (!eq(oldItem, newItem)) { // handle selection changed
            try {
                selectItemProxyDisabled = true;
                // The master is adjusted before the detail is set, since a master focus change
                // makes the handler adjust the detail too. The event fires after both, and the
                // finally clears the flag even if the handler throws.
                cascadeHandler.adjustMasterSelector(this, newItem);
                detailSelector.setSelectedItem(newItem);
                fireSelectedObjectChanged(oldItem, newItem);
            } finally {
                selectItemProxyDisabled = false;
            }
        }
    }

    public int getSelectedItemCount() {
        return detailSelector.getSelectedItemCount();
    }

    public void setSelectedItems(Collection items) {
        // No suppression here: focus and set events reach listeners through DetailHandler.
        detailSelector.setSelectedItems(items);
    }

    private static boolean eq(Object a, Object b) {
        return a == null
                ? b == null
                : a.equals(b);
    }

    public Selector getDetailtSelector() {
        return detailSelector;
    }

    public Selector getMasterSelector() {
        return masterSelector;
    }

    public JComponent getControl() {
        // There is no single control for the combined selector, so null.
        return null;
    }

    public void setPopupHandler(SelectorPopupHandler popupHandler) {
        throw new UnsupportedOperationException("Cannot set popup handler to this selector");
    }

    public interface CascadeHandler {
        void adjustMasterSelector(CascadeSelector cascadeSelector, Object newItem);
        void adjustDetailSelector(CascadeSelector cascadeSelector, Object newItem);
    }
}
