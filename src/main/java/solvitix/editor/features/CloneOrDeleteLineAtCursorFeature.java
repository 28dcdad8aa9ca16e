/*
 * Ties the line clone/delete helper for one text component to the
 * "line-cloner-or-deleter-at-cursor-enabled" preference, installing or uninstalling it whenever
 * that key changes. The listener is registered through Disposal, and the result is added to the
 * given disposables.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class CloneOrDeleteLineAtCursorFeature implements MultiLanguageFeature {

    //~ Methods ==============================================================

    public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables) {
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, new PreferenceChangeListener() {

            // Created lazily and kept by the listener, so repeated enabling reuses one helper
            // instead of building new ones.
            LineAtCursorClonerOrDeleter lineAtCursorClonerOrDeleter;

            public void preferenceChange(PreferenceChangeEvent e) {
                // A null event counts as a full refresh, so it applies the current preference just
                // like a change to this key.
                if (e == null || "line-cloner-or-deleter-at-cursor-enabled".equals(e.getKey())) {
                    updateEnabled();
                }
            }

            void updateEnabled() {
                // An unset preference defaults to false, leaving the feature off.
                boolean enabled = preferencesNode.getBoolean("line-cloner-or-deleter-at-cursor-enabled", false);
                if (enabled) {
                    if (lineAtCursorClonerOrDeleter == null) {
                        lineAtCursorClonerOrDeleter = new LineAtCursorClonerOrDeleter();
                    }
                    lineAtCursorClonerOrDeleter.install(textComponent);
                } else if (lineAtCursorClonerOrDeleter != null && lineAtCursorClonerOrDeleter.getTextComponent() != null) {
                    lineAtCursorClonerOrDeleter.uninstall(textComponent);
                }
            }
        }, true));
    }
}
