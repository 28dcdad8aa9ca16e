/*
 * Looks up texts in the grammar resource bundle for the default locale, optionally filling
 * MessageFormat placeholders. When a key is missing or its pattern is malformed, it reports a
 * feedback warning and returns the key itself.
 */
package pl.com.obtalor.jpalio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DesignerCoreLanguage {
    // ******** TEKSTY POBIERANE Z PLIKU *******
    private static final ResourceBundle bundle = ResourceBundle.getBundle("pl/com/obtalor/jpalio/grammar/grammar");
    public static final String SPACE = " ";

    public static String getText(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            warn("bundle-missing", key);
            return key;
        }
    }

    public static String getText(String key, String... parameters) {
        try {
            return MessageFormat.format(bundle.getString(key), (Object[]) parameters);
        } catch (MissingResourceException e) {
            warn("bundle-missing", key);
        } catch (IllegalArgumentException e) {
            warn("bundle-invalid", key);
        }
        return key;
    }

    private static void warn(final String type, final String key) {
        DesignerCoreLogger.feedback(type, "pl/com/obtalor/jpalio/grammar/grammar" + key, Locale.getDefault().toString());
    }
}
