/*
 * Keeps a text component's colours in step with preferences: selection colours come from one node
 * and the background from another. Each listener is registered through Disposal, and the result is
 * added to the given disposables.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorPropertiesHandler {

    //~ Methods ==============================================================

    public static void installSelectionPreferencesHandler(final JTextComponent textComponent,
            final Preferences preferencesNode, Disposables disposables) {
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode,
                new PreferenceChangeListener() {

            public void preferenceChange(PreferenceChangeEvent e) {
                // A null event, or a change to either selection key, reapplies both selection
                // colours together.
                if (e == null || "selection-foreground".equals(e.getKey())
                        || "selection-background".equals(e.getKey())) {
                    // The stored preference value is cast to Color, so a value of another type
                    // fails with a ClassCastException.
                    textComponent.setSelectionColor((Color) preferencesNode.get("selection-background"));
                    textComponent.setSelectedTextColor((Color) preferencesNode.get("selection-foreground"));
                }
            }
        }, true));
    }

    //~ -----------------------------------------------------------------------------------------------------------------------------------------

    public static void installColorPreferencesHandler(final JTextComponent textComponent,
            final Preferences preferencesNode, Disposables disposables) {
        // This variant receives the key "background", and its listener checks no key itself,
        // reapplying the background on every call.
        disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "background",
                new PreferenceChangeListener() {

            public void preferenceChange(PreferenceChangeEvent e) {
                textComponent.setBackground((Color) preferencesNode.get("background"));
            }
        }, true));
    }
}
