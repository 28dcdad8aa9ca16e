/*
 * Layers user overrides on a built-in parent theme: getKeyStroke returns an override when one is
 * set and otherwise asks the parent, and setKeyStroke adds an override or, given null, removes it.
 */
package solvitix.prefs.shortcut;

import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

class UserShortcutTheme extends ShortcutTheme {

    private final StaticShortcutTheme parent;
    private final Map<String, KeyStroke> userShortcuts;

    StaticShortcutTheme getParent() {
        return parent;
    }

    UserShortcutTheme(StaticShortcutTheme parentTheme) {
        this.parent = parentTheme;
        this.userShortcuts = new HashMap<>();
    }

    @Override
    public KeyStroke getKeyStroke(String action) {
        KeyStroke userKeyStroke = userShortcuts.get(action);
        if (userKeyStroke != null)
            return userKeyStroke;
        return parent.getKeyStroke(action);
    }

    void setKeyStroke(String action, KeyStroke keyStroke) {
        // Removing rather than storing null lets lookups fall back to the parent's binding again.
        if (keyStroke == null)
            userShortcuts.remove(action);
        else
            userShortcuts.put(action, keyStroke);
    }

}
