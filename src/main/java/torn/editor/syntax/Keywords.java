package torn.editor.syntax;

import java.util.HashMap;

import torn.editor.common.SegmentUtilities;

/**
 * This maintains set of keywords. It is a general class not concerning with
 * comments etc. This means you have to locate your token possible being a
 * keyword and just then check whether it is not.
 * <p/>
 * Keywords are kept in a hash map. Additional prefiltering is done by using
 * a bitset of 256 bits representing the characters which keywords start with.
 *
 */
public class Keywords {

    private final HashMap keywords = new HashMap();
    /**
     * This is 8 ints of 32 bits each, giving 256 bits, one per low byte of a keyword's first
     * character.
     */
    private final int[] firstCharBitset = new int[8];
    /**
     * A single reusable lookup key avoids allocating on every query. That is why the lookup
     * methods are synchronized and clear the key afterwards.
     */
    private final Keyword keyword;
    private final boolean caseSensitive;
    private int shortest = Integer.MAX_VALUE;
    private int longest = 0;

    public Keywords(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        keyword = new Keyword(caseSensitive);
    }

    /**
     * Add keyword to search for.
     *
     * @param text
     */
    public synchronized void put(String text) {
        int len = text.length();
        if (len == 0) {
            throw new IllegalArgumentException("Zero length keywords not allowed");
        }

        shortest = Math.min(shortest, len);
        longest = Math.max(longest, len);

        keywords.put(new Keyword(caseSensitive).set(text, len), text);
        // Setting bit 0x20 folds ASCII uppercase to lowercase. Masking with 0xFF maps characters
        // above 255 onto shared bits, so the bitset only filters and a set bit is not proof of a
        // match.
        int character = caseSensitive ? text.charAt(0) : text.charAt(0) | 0x20;
        character &= 0xFF;
        firstCharBitset[character/32] |= (1<<(character % 32));
    }

    public synchronized boolean isKeyword(String text) {
        int len = text.length();
        if (len < shortest || len > longest) {
            return false;
        }
        boolean found = keywords.containsKey(keyword.set(text, len));
        keyword.clear();
        return found;
    }

    public synchronized boolean isKeyword(char[] array, int offset, int len) {
        if (len < shortest || len > longest) {
            return false;
        }

        boolean found = keywords.containsKey(keyword.set(array, offset, len));
        keyword.clear();
        return found;
    }

    /**
     * Check for keyword, identified by its starting char and len (this char
     * starts the token considered to be a keyword).
     * Aims is at maximum reduction of extra operations (such as substring())
     *
     * @param array
     * @param offset
     * @param len
     * @return the longest matching keyword, or null
     */
    public synchronized String findMatchingKeyword(char[] array, int offset, int len) {
        if (len == 0) {
            return null;
        }
        int character = caseSensitive ? array[offset] : array[offset] | 0x20;
        character &= 0xFF;
        if ((firstCharBitset[character/32] & (1<<(character % 32))) == 0) {
            return null;
        }

        // Lengths are tried from longest down to shortest, so the longest keyword that is a prefix
        // of the range wins.
        len = Math.min(longest, len);
        int i = len;
        while (i >= shortest) {
            keyword.set(array, offset, i);
            Object obj = keywords.get(keyword);
            if (obj != null) {
                keyword.clear();
                return (String) obj;
            }
            i--;
        }
        keyword.clear();
        return null;
    }

    private static boolean equalsIgnoreCase(String str1, String str2, int len) {
        for (int i = 0; i < len; i++) {
            if (!equalsIgnoreCase(str1.charAt(i), str2.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalsIgnoreCase(char ch1, char ch2) {
        return (ch1 | 0x20) >= 'a' && (ch1 | 0x20) <= 'z' ? (ch1 | 0x20) == (ch2 | 0x20) :
                /* not a letter */ ch1 == ch2;
    }

    /**
     * The hash uses only the first and middle characters and the length, so keys that differ
     * elsewhere collide and equals decides. Case folding here must match equalsIgnoreCase, or
     * equal keys would hash differently.
     */
    private static int hash(String text, boolean caseSensitive) {
        int len = text.length();
        if (len == 0) {
            return 0;
        }
        if (!caseSensitive) {
            return ((text.charAt(0) | 0x20) << 2 ^ (text.charAt(len >> 1) | 0x20)) << 4 ^ len;
        } else {
            return (text.charAt(0) << 2 ^ text.charAt(len >> 1)) << 4 ^ len;
        }
    }

    private static int hash(char[] array, int offset, int len, boolean caseSensitive) {
        if (len == 0) {
            return 0;
        }
        if (!caseSensitive) {
            return ((array[offset] | 0x20) << 2 ^ (array[offset + (len >> 1)] | 0x20)) << 4 ^ len;
        } else {
            return (array[offset] << 2 ^ array[offset + (len >> 1)]) << 4 ^ len;
        }
    }

    /**
     * Lookup key for a keyword, backed either by a String or by a char array range.
     */
    static final class Keyword {
        final boolean caseSensitive;
        String text;
        char[] array;
        int offset;
        int len;
        int hash;


        Keyword(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
        }

        void clear() {
            this.array = null;
            this.text = null;
        }

        Keyword set(String text, int len) {
            this.text = text;
            this.len = len;
            this.hash = hash(text, caseSensitive);
            return this;
        }

        /**
         * The array is referenced, not copied, so clear must run before the caller's buffer
         * changes.
         */
        Keyword set(char[] matchArray, int matchOffset, int len) {
            this.array = matchArray;
            this.offset = matchOffset;
            this.len = len;
            this.hash = hash(array, offset, len, caseSensitive);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            // Keys are only compared with other Keyword instances, and at least one of the two
            // must be String-backed, since stored keys always are.
            Keyword other = (Keyword) o;
            if (len != other.len) {
                return false;
            }
            if (text != null) {
                // this is backed by a String
                if (other.text != null) {
                    return caseSensitive ? text.equals(other.text) : equalsIgnoreCase(text, other.text, len);
                } else {
                    return caseSensitive ? SegmentUtilities.equals(other.array, other.offset, other.len, text) :
                            SegmentUtilities.equalsIgnoreCase(other.array, other.offset, other.len, text);
                }
            } else {
                assert other.text != null;
                return caseSensitive ? SegmentUtilities.equals(array, offset, len, other.text) :
                        SegmentUtilities.equalsIgnoreCase(array, offset, len, other.text);
            }
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
