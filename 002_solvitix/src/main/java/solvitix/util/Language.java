/*
 * Resolves localized texts from the solvitix/text/application bundle, loaded once at class
 * initialization. A missing key, or a pattern MessageFormat rejects, yields the key itself and a
 * warning through DesignerLogger, so DesignerLogger.initialize must have run when assertions are
 * on.
 */
package solvitix.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for returning localized strings
 */
public class Language {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("solvitix/text/application");
    public static final String SPACE = " ";

    public static String getText(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            warn("bundle-missing", key);
            return key;
        }
    }

    /**
     * Parameters fill the {0}, {1} placeholders; e.g. the pattern "Saved {0} of {1}" with "1 KB"
     * and "2 KB" gives "Saved 1 KB of 2 KB".
     */
    public static String getText(String key, String... parameters) {
        try {
            return MessageFormat.format(bundle.getString(key), (Object[])parameters);
        } catch (MissingResourceException e) {
            warn("bundle-missing", key);
        } catch (IllegalArgumentException e) {
            warn("bundle-invalid", key);
        }
        return key;
    }

    private static void warn(String type, String key) {
        DesignerLogger.feedback(type, "solvitix/text/application:" + key, Locale.getDefault().toString());
    }
}
