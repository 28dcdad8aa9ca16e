/*
 * Finds one occurrence of a fixed pattern in a window of a char array by comparing the whole
 * pattern at each candidate start position. For case-insensitive search the pattern is uppercased
 * once in the constructor and each text character as it is compared. Forward search returns the
 * first match in the window and reverse search returns the last, as a fragment whose offset is
 * relative to the window start.
 */
package torn.editor.search;

import torn.editor.common.Fragment;

/**
 * Implementation of the naive search algorithm O(n*m).
 *
 * @see SearchMatcher
 */
public class NaiveSearchMatcher implements SearchMatcher {

   private final char[] pattern;
   private final boolean caseSensitiveSearch;
   private final boolean reverseSearch;

   public NaiveSearchMatcher(String pattern, boolean caseSensitiveSearch, boolean reverseSearch) {
      this.pattern = pattern.toCharArray();
      if (!caseSensitiveSearch) {
         // Uppercasing the pattern once here means the loops only have to uppercase the text side.
         PackageUtils.toUpperCase(this.pattern);
      }
      this.caseSensitiveSearch = caseSensitiveSearch;
      this.reverseSearch = reverseSearch;
   }

   public Fragment nextMatch(char[] text, int textOffset, int textLength) {
      int end = textOffset + textLength;
      if (reverseSearch) {
      i:
         for (int i = end - pattern.length; i >= textOffset; i--) {
            for (int j = 0; j < pattern.length; j++) {
               char currentChar;
               if (caseSensitiveSearch)
                  currentChar = text[i + j];
               else
                  currentChar = Character.toUpperCase(text[i + j]);
               if (pattern[j] != currentChar)
                  continue i;
            }
            // Offset is relative to textOffset: a match at array index 12 with textOffset 10 gives
            // start 2.
            return new Fragment(i - textOffset, pattern.length);
         }
      } else {
      i:
         for (int i = textOffset; i <= end - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
               char currentChar;
               if (caseSensitiveSearch)
                  currentChar = text[i + j];
               else
                  currentChar = Character.toUpperCase(text[i + j]);
               if (pattern[j] != currentChar)
                  continue i;
            }
            return new Fragment(i - textOffset, pattern.length);
         }
      }
      // Reached when no position matches, including when the pattern is longer than the window.
      return null;
   }
}
