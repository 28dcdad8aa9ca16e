package torn.prefs;

import java.util.EventListener;

/**
 * Receives the changes of values in a preferences node and in all nodes below it.
 */
public interface HierarchyChangeListener extends EventListener {

    /**
     * The event's source is the node whose value changed, which may be a descendant.
     */
    void hierarchyChanged(PreferenceChangeEvent e);
}
