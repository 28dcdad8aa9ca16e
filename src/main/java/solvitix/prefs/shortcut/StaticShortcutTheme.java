/*
 * A shortcut theme backed by a fixed map from action name to KeyStroke; subclasses fill it through
 * putShortcut, and an unmapped action gives null.
 */
package solvitix.prefs.shortcut;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;

public abstract class StaticShortcutTheme extends ShortcutTheme {

    private final Map<String, KeyStroke> staticShortcuts;

    protected void putShortcut(String key, KeyStroke value) {
        staticShortcuts.put(key, value);
    }


    public StaticShortcutTheme() {
        staticShortcuts = new HashMap<>();
    }

    @Override
    public KeyStroke getKeyStroke(String action) {
        return staticShortcuts.get(action);
    }
    
    /**
     * Returns the map's live key view, not a copy.
     */
    Set<String> getShortcutSet() {
        return staticShortcuts.keySet();
    }
    
}
