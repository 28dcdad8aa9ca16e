package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Collects the hierarchy changes that come in one go and reports them to the given listener once,
 * later on the event dispatch thread.
 */
public class LazyHierarchyChangeListener implements HierarchyChangeListener {

    private final ChangeListener listener;
    private boolean pending;

    public LazyHierarchyChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The event itself is dropped. The listener only learns that something changed.
     */
    public synchronized void hierarchyChanged(PreferenceChangeEvent e) {
        if (!pending) {
            pending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    synchronized (LazyHierarchyChangeListener.this) {
                        // Cleared before the listener runs, so a change made during stateChanged
                        // schedules another notification instead of being lost.
                        pending = false;
                    }
                    listener.stateChanged(new ChangeEvent(LazyHierarchyChangeListener.this));
                }
            });
        }
    }
}
