/*
 * Loads every key of the torn/prefs/gui/prefs resource bundle into one shared UIPreferences when
 * the class is first used, and hands that instance out.
 */
package torn.prefs.gui;

import java.util.Enumeration;
import java.util.ResourceBundle;

import torn.gui.customize.UIPreferences;

/**
 * Texts and component styles of the preferences editors.
 */
public class UI {

    private static final Preferences preferences = new Preferences();

    static {
        preferences.loadFromResourceBundle(ResourceBundle.getBundle("torn/prefs/gui/prefs"));
    }

    public static UIPreferences getPreferences() {
        return preferences;
    }

    static final class Preferences extends UIPreferences {
        void loadFromResourceBundle(ResourceBundle bundle) {
            for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                // resources is the map inherited from UIPreferences; each key is stored with its
                // bundle text.
                resources.put(key, bundle.getString(key));
            }
        }
    }
}
