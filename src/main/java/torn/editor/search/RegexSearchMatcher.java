/*
 * Finds one regular-expression match in a window of a char array. The window is wrapped as a
 * CharSequence so the matcher reads the array directly. The pattern is compiled once in the
 * constructor. A Matcher is created on the first call and reset onto each later window, so calls
 * on one instance share that matcher. Forward search returns the first match; reverse search walks
 * all matches and keeps the last one, stopping early at an empty one.
 */
package torn.editor.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import torn.editor.common.Fragment;

/**
 * Implementation of the regular expressions based search algorithm.
 *
 * @see SearchMatcher
 */
public class RegexSearchMatcher implements SearchMatcher {

   private final Pattern pattern;
   private final boolean reverseSearch;
   private Matcher matcher = null;
   
   /**
    * Creates regular expression search matcher.
    *
    * @throws BadSearchPatternException if pattern is not correct.
    */
   public RegexSearchMatcher(String regex, boolean caseSensitiveSearch, boolean reverseSearch) throws BadSearchPatternException {
      try {
         this.reverseSearch = reverseSearch;
         // Case-insensitive search uses the CASE_INSENSITIVE flag, and any syntax error is
         // reported as BadSearchPatternException.
         this.pattern = Pattern.compile(
            regex, caseSensitiveSearch ? 0 : Pattern.CASE_INSENSITIVE);
      } catch (PatternSyntaxException ex) {
         throw new BadSearchPatternException();
      }
   }

   public Fragment nextMatch(char[] text, int textOffset, int textLength) {
      CharSequence charSeq = charSequence(text, textOffset, textLength);
      if (matcher == null)
         matcher = pattern.matcher(charSeq);
      else
         matcher.reset(charSeq);
      
      int startOffset = -1;
      int endOffset   = -1;

      if (reverseSearch) {
         // take the last match, stopping at the first empty one
         while (matcher.find()) {
            // An empty match ends the scan, so it is returned even when non-empty matches follow:
            // "a*" over "baa" gives an empty fragment at 0, not "aa" at 1.
            startOffset = matcher.start();
            endOffset   = matcher.end();
            if (startOffset == endOffset)
               break;
         }
      } else {
         if (matcher.find()) {
            startOffset = matcher.start();
            endOffset   = matcher.end();
         }
      }
      // Offsets are relative to the window start, because index 0 of the char sequence is
      // text[offset].
      return startOffset == -1 ? null : new Fragment(startOffset, endOffset - startOffset);
   }

   private static CharSequence charSequence(final char[] text, final int offset, final int count) {
      return new CharSequence() {
         public char charAt(int index) {
            // Maps window indexes onto the shared array, so matching reads the caller's chars
            // without a copy.
            return text[offset + index];
         }

         public int length() {
            return count;
         }

         public String toString() {
            return new String(text, offset, count);
         }

         public CharSequence subSequence(int begin, int end) {
            return charSequence(text, offset + begin, end - begin);
         }
      };
   }
}
