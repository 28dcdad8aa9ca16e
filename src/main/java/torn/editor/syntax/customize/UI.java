/*
 * Supplies the customizer's localized texts from one shared UIPreferences, filled once during
 * class initialization from the customize resource bundle. Static blocks run in order, so the
 * image pool under torn/editor/images is registered before the texts are loaded.
 */
package torn.editor.syntax.customize;

import java.util.Enumeration;
import java.util.ResourceBundle;

import torn.gui.customize.UIPreferences;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

public class UI {
    static {
        ResourceManager.addResourcePool( new SimpleImageResourcePool( UI.class.getClassLoader(), "torn/editor/images" ) );
    }//static

    public static UIPreferences getPreferences() {
        return preferences;
    }//getPreferences

    private static final Preferences preferences;

    static final class Preferences extends UIPreferences {
        public void loadFromResourceBundle( ResourceBundle bundle ) {
            // Copies each key in the bundle, with its string value, into the inherited resources
            // map.
            for ( Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                resources.put( key, bundle.getString( key ) );
            }//for
        }//loadFromResourceBundle
    }//Preferences

    static {
        preferences = new Preferences();
        ResourceBundle bundle = ResourceBundle.getBundle( "torn/editor/syntax/customize/customize" );
        preferences.loadFromResourceBundle( bundle );
    }//static
}//UI
