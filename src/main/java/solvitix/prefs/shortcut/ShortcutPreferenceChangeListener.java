package solvitix.prefs.shortcut;

/**
 * Interface for shortcut preference listener.
 * 
 */
public interface ShortcutPreferenceChangeListener {
    /**
     * Indicates that shortcuts have changed from preference panel.
     */
    public void shortcutsChanged();
}
