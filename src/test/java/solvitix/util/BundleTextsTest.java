/*
 * Checks two resource bundles for tooltip, hint, confirmation, message, description and title
 * texts that merely repeat the last segment of their own key as words.
 */
package solvitix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/** The texts of the designer's bundles say what they mean rather than repeat their keys. */
class BundleTextsTest {

    @Test
    void noToolTipHintConfirmationMessageOrTitleIsItsKeysOwnWords() {
        List<String> keyWords = new ArrayList<String>();
        for (String name : new String[] { "solvitix/text/application", "palio/application/text/commons" }) {
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            for (String key : bundle.keySet()) {
                // Takes the part after the last dot; a key without a dot is used whole, since
                // lastIndexOf returns -1.
                String last = key.substring(key.lastIndexOf('.') + 1);
                // The match ignores case, and ".+" requires at least one character before the
                // suffix, so a segment that is exactly "title" is not checked. For example,
                // "x.deleteToolTip" with the text "Delete tool tip" gives "delete tool tip" on
                // both sides and is reported.
                if (last.matches("(?i).+(description|tool-?tip|hint|confirm|message|title)") && words(bundle.getString(key)).equals(words(last)))
                    keyWords.add(key);
            }
        }
        // An empty expected list makes a failure print every offending key.
        assertEquals(List.of(), keyWords);
    }

    /**
     * Splits camelCase, turns each run of non-letters into one space, trims and lowercases. For
     * example, "deleteToolTip" becomes "delete tool tip", and "Delete - tool tip!" becomes the
     * same.
     */
    private static String words(String text) {
        return text.replaceAll("([a-z])([A-Z])", "$1 $2").replaceAll("[^A-Za-z]+", " ").trim().toLowerCase();
    }
}
