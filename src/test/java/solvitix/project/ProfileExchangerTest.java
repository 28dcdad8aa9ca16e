/*
 * Checks that preferences saved as a profile under the home directory are read back when fresh
 * preferences are loaded again. With definition defaults, tab-size under /gui/editor/misc is 4.
 * After it is set to 8 and saved, profile.xml exists in the home directory, and a new load gives
 * 8.
 */
package solvitix.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import palio.application.Home;

import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;

class ProfileExchangerTest {

    /**
     * Builds a preferences tree from the metadata of the definition resource. It is called again
     * before the second load, so the 8 read back must come from the saved profile rather than from
     * the tree that was changed.
     */
    private static Preferences definedPreferences() throws Exception {
        try (InputStream in = ProfileExchangerTest.class.getResourceAsStream("/solvitix/preferences-definition.xml")) {
            return PreferencesExchanger.getGlobalInstance().loadPreferencesMetaData(in).createPreferences();
        }
    }

    @Test
    void theProfileSavedUnderTheHomeDirectoryIsReadBackOnTheNextStart(@TempDir Path home) throws Exception {
        // A JUnit temporary directory serves as home, so the saved profile.xml lands there and is
        // removed with it.
        Home.setHomeDirectory(home.toFile());
        Preferences.setGlobalInstance(definedPreferences());
        // No profile exists yet on this first load, so the defined value 4 stays in place.
        ProfileExchanger.loadProfile();
        assertEquals(4, Preferences.getGlobalInstance().node("/gui/editor/misc").get("tab-size"));

        Preferences.getGlobalInstance().node("/gui/editor/misc").put("tab-size", 8);
        ProfileExchanger.saveProfile();
        assertTrue(new File(home.toFile(), "profile.xml").isFile());

        Preferences.setGlobalInstance(definedPreferences());
        ProfileExchanger.loadProfile();
        assertEquals(8, Preferences.getGlobalInstance().node("/gui/editor/misc").get("tab-size"));
    }
}
