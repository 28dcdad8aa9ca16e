package pl.com.obtalor.jpalio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Obsługa tekstów modułu
 */
public class DesignerCoreLanguage {

	/**
	 * Loaded once at class initialisation, so a missing bundle fails loading this class rather
	 * than each lookup.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("pl/com/obtalor/jpalio/core");

	/**
	 * Pobiera opis
	 * @param key identyfikator opisu
	 * @return tekst
	 */
	public static String getText(String key) {
		try {
			return bundle.getString(key);
		}
		catch(MissingResourceException x) {
			// A missing key returns the key itself, so callers always get a non-null text.
			warn("bundle-missing", key);
			return key;
		}
	}

	/**
	 * Pobiera opis i formatuje parametryzowane wpisy
	 * @param key identyfikator opisu
	 * @param parameters parametry
	 * @return sformatowany tekst
	 * @see MessageFormat
	 */
	public static String getText(String key, String... parameters) {
		try {
			// The cast passes the strings as MessageFormat's argument list, not as one single
			// argument.
			return MessageFormat.format(bundle.getString(key), (Object[]) parameters);
		} catch (MissingResourceException x) {
			warn("bundle-missing", key);
		} catch (IllegalArgumentException x) {
			// A malformed pattern also falls back to the raw key.
			warn("bundle-invalid", key);
		}
		return key;
	}

	private static void warn(String type, String key) {
		DesignerCoreLogger.feedback(type, "pl/com/obtalor/jpalio/core" + key,
				Locale.getDefault().toString());
	}

	public static final String SPACE = " ";
}
