/*
 * Checks that edits in the editor's scratch preferences stay there until apply copies them to the
 * real preferences and clears the modification state. It also checks that cancel throws away
 * unapplied scratch edits.
 */
package torn.prefs.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;

class PreferencesEditorTest {

    @Test
    void scratchChangesReachPreferencesOnlyWhenApplied() throws Exception {
        Preferences preferences;
        try (InputStream in = getClass().getResourceAsStream("/solvitix/preferences-definition.xml")) {
            preferences = PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences();
        }
        // The scratch tree is rooted at /gui/editor, so the scratch node /misc stands for
        // /gui/editor/misc.
        TreeBasedPreferencesEditor editor = new TreeBasedPreferencesEditor(preferences.node("/gui/editor"), node -> null);
        Preferences scratchMisc = editor.getScratchpad().getScratchPreferences().node("/misc");

        scratchMisc.put("tab-size", 8);
        assertTrue(editor.getScratchpad().getModificationState());
        assertEquals(4, preferences.node("/gui/editor/misc").getInt("tab-size", -1));
        editor.apply();
        assertEquals(8, preferences.node("/gui/editor/misc").getInt("tab-size", -1));
        assertFalse(editor.getScratchpad().getModificationState());

        scratchMisc.put("tab-size", 2);
        // Cancel restores the scratch value to the last applied 8, and the real preferences keep 8
        // as well.
        editor.cancel();
        assertEquals(8, scratchMisc.getInt("tab-size", -1));
        assertEquals(8, preferences.node("/gui/editor/misc").getInt("tab-size", -1));
    }
}
