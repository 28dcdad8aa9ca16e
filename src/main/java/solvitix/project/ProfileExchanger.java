/*
 * Reads and writes the global preferences as one profile.xml in the home directory, through the
 * global PreferencesExchanger. Loading skips quietly when the file is absent, and saving creates
 * the directory first. Both log a failure as a warning instead of throwing it, so the caller goes
 * on.
 */
package solvitix.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import solvitix.util.DesignerLogger;

import palio.application.Home;

import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

/**
 * The user profile: the global preferences, kept in profile.xml under the home directory. A
 * profile that is missing leaves the defaults; one that cannot be read or written is logged.
 */
public class ProfileExchanger {

    /**
     * Has only static members and cannot be instantiated.
     */
    private ProfileExchanger() {
    }

    static File getProfileFile() {
        return new File(Home.getHomeDirectory(), "profile.xml");
    }

    public static void loadProfile() {
        File file = getProfileFile();
        // A missing file, or a directory at that path, leaves the preferences as they are and logs
        // nothing.
        if (!file.isFile())
            return;
        try (InputStream in = new FileInputStream(file)) {
            PreferencesExchanger.getGlobalInstance().loadPreferences(Preferences.getGlobalInstance(), in);
        } catch (FileFormatException | IOException ex) {
            DesignerLogger.getLogger("solvitix.profile").log(Level.WARNING, "profile-load-failed", ex);
        }
    }

    public static void saveProfile() {
        File file = getProfileFile();
        // The result of mkdirs is ignored; if the directory still cannot be made, opening the
        // stream fails and that failure is logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            PreferencesExchanger.getGlobalInstance().savePreferences(Preferences.getGlobalInstance(), out);
        } catch (IOException ex) {
            DesignerLogger.getLogger("solvitix.profile").log(Level.WARNING, "profile-save-failed", ex);
        }
    }
}
