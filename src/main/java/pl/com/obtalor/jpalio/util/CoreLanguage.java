/*
 * Looks up text in the grammar resource bundle, formatting it with MessageFormat when parameters
 * are given. A missing key or a pattern MessageFormat rejects logs a warning to the feedback
 * logger, and the key itself is returned.
 */
package pl.com.obtalor.jpalio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class CoreLanguage {

    /**
     * Loaded once at class initialisation; if the bundle cannot be found, getBundle throws and the
     * class fails to initialise.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("pl/com/obtalor/jpalio/grammar/grammar");
    public static final String SPACE = " ";

    public static String getText(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            warn("bundle-missing", key);
            return key;
        }
    }

    public static String getText(String key, String... parameters) {
        try {
            return MessageFormat.format(bundle.getString(key), (Object[]) parameters);
        } catch (MissingResourceException ex) {
            warn("bundle-missing", key);
        } catch (IllegalArgumentException ex) {
            warn("bundle-invalid", key);
        }
        return key;
    }

    private static void warn(String type, String key) {
        // The warning type is the log message key, with the bundle path joined to the key, and the
        // default locale, as its parameters.
        CoreLogger.getFeedbackLogger().log(Level.WARNING, type, new String[]{"pl/com/obtalor/jpalio/grammar/grammar" + key,
                    Locale.getDefault().toString()});
    }

}
