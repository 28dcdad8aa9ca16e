package torn.prefs;

import java.util.EventListener;

/**
 * Receives the changes of values in a preferences node.
 */
public interface PreferenceChangeListener extends EventListener {

    /**
     * Called on the thread that made the change, after the new value is stored.
     */
    void preferenceChange(PreferenceChangeEvent e);
}
