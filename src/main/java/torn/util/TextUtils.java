/*
 * Single-char string helpers, each making one pass over the text: counting, splitting on and
 * removing a given char.
 */
package torn.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers working on single characters.
 */
public class TextUtils {
    private TextUtils() {
    }

    public static int countChars(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == c)
                count++;
        return count;
    }

    /** The parts between the separators, empty ones included; no parts for empty text. */
    public static String[] split(String text, char separator) {
        // Empty text gives no parts, while "," gives two empty ones.
        if (text.isEmpty())
            return new String[0];
        List<String> parts = new ArrayList<String>();
        int start = 0;
        // Each separator found from start ends a part, then the tail after the last separator is
        // added: "a,,b" gives "a", "", "b", and "a," gives "a", ""; text without the separator
        // gives one part.
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    public static String removeChars(String text, char c) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) != c)
                result.append(text.charAt(i));
        return result.toString();
    }
}
