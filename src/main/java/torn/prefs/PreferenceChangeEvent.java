package torn.prefs;

import java.util.EventObject;

/**
 * A value of a preferences node (the source) was changed.
 */
public class PreferenceChangeEvent extends EventObject {

    private final String key;

    public PreferenceChangeEvent(Preferences node, String key) {
        super(node);
        this.key = key;
    }

    /**
     * The key that changed. The new value is read from the source node.
     */
    public String getKey() {
        return key;
    }
}
