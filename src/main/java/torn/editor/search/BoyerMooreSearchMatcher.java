package torn.editor.search;

import torn.editor.common.Fragment;

/**
 * Represents an implementation of the Boyer-Moore (BM) algorithm
 * for searching a literal pattern.
 * <p>
 * The implementation supports a backward search. In that case the
 * pattern is reversed, and both the <code>skip</code> (R) and the
 * <code>suffix</code> (S+) tables are generated for the reversed pattern.
 * <p>
 * The algorithm does not take into account case-sensitivity of the
 * matched text, so in case if a case-insensitive search is requested
 * an uppercase representation of each input character is compared.
 */
public class BoyerMooreSearchMatcher implements SearchMatcher {

    private final char[] pattern;
    private final boolean caseSensitiveSearch;
    private final boolean reverseSearch;

    /** The skip array (R) of the Boyer-Moore algorithm. */
    private final int[] skip;

    /** The suffix array (S+) of the Boyer-Moore algorithm. */
    private final int[] suffix;

    /**
     * Creates a new Boyer-Moore search matcher for the specified pattern.
     *
     * @param pattern the pattern to be searched
     * @param caseSensitiveSearch if the search is to be case-sensitive
     * @param reverseSearch if the search is going to be backward
     */
    public BoyerMooreSearchMatcher(String pattern, boolean caseSensitiveSearch, boolean reverseSearch) {
        // The pattern is copied into its own array, so the in-place uppercasing and reversal below
        // never change the caller's string.
        this.pattern = pattern.toCharArray();

        // Uppercase all characters in case of non-case-sensitive search.
        if (!caseSensitiveSearch) {
            // Uppercasing must come before the tables are built, because the search compares
            // uppercased text characters against these pattern characters.
            PackageUtils.toUpperCase(this.pattern);
        }

        // Revert the pattern in case of backward search.
        if (reverseSearch) {
            // For a backward search the pattern is stored reversed, so pattern[0] is its last
            // character and the same end-first comparison loop works in both directions.
            PackageUtils.reverse(this.pattern);
        }

        this.caseSensitiveSearch = caseSensitiveSearch;
        this.reverseSearch = reverseSearch;

        // Generate the skip and the suffix arrays for the pattern.
        skip = generateSkipArray(this.pattern);
        // Both tables are built from the already transformed pattern, so they follow the order and
        // case used in matching.
        suffix = generateSuffixArray(this.pattern);
    }

    /**
     * {@inheritDoc}
     */
    public Fragment nextMatch(char[] array, int offset, int length) {
        int pos; // The current search position.
        int end; // The end of the search area.

        // Set start and end positions for both types of search.
        if (reverseSearch) {
            // For a backward search the scan starts at the last character of the area and moves
            // towards the first. For example, offset 10 and length 5 give pos 14, and a pattern of
            // length 3 gives end 12.
            pos = offset + length - 1;
            end = offset + pattern.length - 1;
        } else {
            pos = offset;
            // The last start where the pattern still fits: offset 10, length 5 and pattern length
            // 3 give end 12. A pattern longer than the area makes end smaller than pos, so nothing
            // is searched.
            end = offset + length - pattern.length;
        }

        // Set a loop boundary and the current pattern search position
        // for particular pattern matching loop.
        int boundary = pattern.length - 1;
        int patternPos = boundary;
        char c;

        // Go around an input string in the forward or backward direction.
        search:
        while (reverseSearch ? (pos >= end) : (pos <= end)) {

            // Traverse the pattern from the end.
            for (int i = patternPos; i >= 0; i--) {

                // Switch the array index in the appropriate way.
                int index = reverseSearch ? pos - i : pos + i;
                // Only the text character is uppercased here, because the pattern was uppercased
                // once in the constructor.
                c = caseSensitiveSearch ? array[index] : Character.toUpperCase(array[index]);

                // Check if the characters at the positions match.
                if (c == pattern[i]) continue;

                // Specify how much the position should be moved.
                int bcShift = i - skip[getSkipIndex(c)];
                // The larger of the bad-character shift and the good-suffix shift is used. The
                // good-suffix value is at least 1, so the position always advances.
                int gsShift = suffix[i];
                int shift = (bcShift > gsShift) ? bcShift : gsShift;

                // Advance the position in the appropriate way.
                pos += reverseSearch ? -shift : shift;

                // Try to match the pattern again on the new position.
                continue search;
            }

            // Return a fragment for inverted indices in case of backward search.
            int beginPos = reverseSearch ? pos - (pattern.length - 1) : pos;
            // The fragment is relative to offset, not to the array. In the backward case pos is
            // the last matched character, so the start is pos minus the pattern length plus one.
            return new Fragment(beginPos - offset, pattern.length);
        }

        // Nothing found, so return null.
        return null;
    }

    /**
     * Creates the skip array (R) for the specified pattern. The skip array
     * is presented as an integer array of 256 elements, indexed by the low
     * byte of each character.
     *
     * @param pattern the pattern the skip array is generated for
     * @return the skip array for the specified pattern
     */
    private static int[] generateSkipArray(char[] pattern) {
        // Characters are bucketed by their low byte, so different characters that share a low byte
        // share one entry. This can only shorten a shift, never make it too large.
        int[] skip = new int[256];

        if (pattern.length == 0) {
            return skip;
        }

        int i = 0;
        do {
            // Later positions overwrite earlier ones, so each entry holds the last occurrence of
            // that byte in the pattern. Bytes that never occur keep 0.
            skip[getSkipIndex(pattern[i])] = i;
        } while (++i < pattern.length);

        return skip;
    }

    /**
     * Returns the skip index of the specified character (c).
     *
     * @param c the character to return skip index for
     * @return the skip index of the given character
     */
    private static final int getSkipIndex(char c) {
        // Keeps the low 8 bits, so the result is always in 0..255 and is a valid index into the
        // skip array.
        return ((int)c & 0xff);
    }

    /**
     * Creates the suffix array (S+) for the specified pattern.
     *
     * @param pattern the pattern the suffix array is generated for
     * @return the suffix array for the specified pattern
     */
    private static int[] generateSuffixArray(char[] pattern) {
        int m = pattern.length;
        int i = m + 1, j;
        int[] shift = new int[m + 1];
        int[] border = new int[m + 1];
        // border[i] holds the start of the widest border of the suffix starting at i. The sentinel
        // m+1 marks that the empty suffix has no border.
        border[m] = m + 1;

        for (j = m; j > 0; --j) {
            while ((i <= m) && (pattern[j - 1] != pattern[i - 1])) {
                if (shift[i] == 0) {
                    // Only the first shift found for a position is kept. The table is built right
                    // to left, so this is the smallest valid shift.
                    shift[i] = i - j;
                }
                i = border[i];
            }
            border[j - 1] = --i;
        }
        j = border[0];
        for (i = 0; i <= m; ++i) {
            if (i > 0) {
                // Shifts are moved down one index so that suffix[i] is the shift used for a
                // mismatch at pattern position i. Entries still 0 take the widest border shift j.
                shift[i - 1] = (shift[i] == 0 ? j : shift[i]);
            }
            if (i == j) {
                // Once i passes the current border start, the next narrower border is used for the
                // positions that follow.
                j = border[j];
            }
        }

        return shift;
    }
}
