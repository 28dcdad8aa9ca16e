/*
 * Looks up user-interface text in the commons resource bundle, loaded once when the class
 * initialises. When a key is missing or its pattern cannot be formatted, the key itself is
 * returned and a feedback entry is logged.
 */
package palio.application.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import palio.application.log.CommonsLogger;

public class CommonsLanguage {

  private static final ResourceBundle bundle = ResourceBundle.getBundle("palio/application/text/commons");
  public static final String SPACE = " ";

  /**
   * A call with only a key binds to this overload, so the text is returned raw and MessageFormat
   * quoting rules do not apply.
   */
  public static String getText(String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      warn("bundle-missing", key);
      return key;
    }
  }

  public static String getText(String key, String ... params) {

    try {
      // Fills placeholders by position, e.g. a pattern "Deleted {0}" with "x" yields "Deleted x".
      return MessageFormat.format(bundle.getString(key), (Object[])params);
    } catch (MissingResourceException e) {
      warn("bundle-missing", key);
    } catch (IllegalArgumentException e) {
      warn("bundle-invalid", key);
    }
    return key;

  }

  private static void warn(String kind, String key) {
      // Logs the kind, the key qualified with the bundle path, and the default locale.
      CommonsLogger.feedback(kind, "palio/application/text/commons:"+key, Locale.getDefault().toString());
  }

}
