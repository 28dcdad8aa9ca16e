/*
 * Moves an action's binding in a text component's input map to the keystroke that
 * ShortcutPreferencesManager returns for a preference key.
 */
package solvitix.prefs.shortcut;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public abstract class AbstractShortcutPreferenceChangeListener implements ShortcutPreferenceChangeListener {
    protected KeyStroke changeShortcut(KeyStroke old, String newKey, Action action, JTextComponent textComponent) {
        if (old != ShortcutPreferencesManager.getInstance().getKeyStroke(newKey)) {
            // The old binding is dropped only if it still maps to this action, and the keystroke
            // returned is kept by the caller for its next call.
            if (textComponent.getInputMap().get(old) == action) {
                textComponent.getInputMap().remove(old);
            }
            old = ShortcutPreferencesManager.getInstance().getKeyStroke(newKey);
            textComponent.getInputMap().put(old, action);
        }
        return old;
    }
}
