package solvitix.editor.features.i18n;

/**
 * Turns a translation text into a camel-case key ("Save all changes" gives "saveAllChanges") and a
 * key back into readable text ("saveAllChanges" gives "Save all changes").
 */
public final class CamelTransformation {

	private CamelTransformation() {
	}

	public static String textToCamel(String text) {
		StringBuilder key = new StringBuilder(text.length());
		// Starts false and is set only once the key has a character. Leading separators therefore
		// never capitalise the first letter, and "  Save all" still gives "saveAll".
		boolean wordStart = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Any character that is not a letter or digit only marks a word break and is dropped.
			if (!Character.isLetterOrDigit(c)) {
				wordStart = key.length() > 0;
			} else if (wordStart) {
				key.append(Character.toUpperCase(c));
				wordStart = false;
			} else {
				key.append(Character.toLowerCase(c));
			}
		}
		return key.toString();
	}

	public static String camelToText(String camel) {
		StringBuilder text = new StringBuilder(camel.length() + 8);
		for (int i = 0; i < camel.length(); i++) {
			char c = camel.charAt(i);
			if (i == 0) {
				text.append(Character.toUpperCase(c));
			} else if (Character.isUpperCase(c) && !Character.isUpperCase(camel.charAt(i - 1))) {
				text.append(' ').append(Character.toLowerCase(c));
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}
}
