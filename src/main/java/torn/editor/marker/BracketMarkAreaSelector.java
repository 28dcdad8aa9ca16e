package torn.editor.marker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;

/**
 * BracketMarkAreaSelector uses possition of the bracket to set the mark of the
 * matching bracket.
 */
public class BracketMarkAreaSelector implements MarkAreaSelector {
    /**
     * Characters considered as brackets, must contain pairs of complementary characters
     * in even positioned records. By default "(){}[]" marks are enabled.
     */
    private char[] brackets = new char[] {
        '(', ')', '{', '}', '[', ']'
    };

    /**
     * Gets fragment representing the bracket matching the one at the specified
     * position in the document or null if there is no such bracket.
     * @param doc     document to search
     * @param offset  offset within document
     */
    public Fragment getFragmentToMark(Document doc, int offset) {
        Segment s = SegmentCache.getSegment();
        try {
            // Only the single character at the offset is read. An offset outside the document
            // throws and ends up returning null.
            doc.getText(offset, 1, s);
            char c = s.array[s.offset];
            // detects the matching bracket
            final char[] brackets = this.brackets;
            for (int i = 0; i < brackets.length; i ++) {
                if (c == brackets[i]) {
                    // An even index is an opening bracket, so the search goes forward to its
                    // partner at i + 1. An odd index is a closing bracket, so the search goes
                    // backward to its partner at i - 1.
                    return (i & 1) == 0
                        ? findClosingBracket(s, doc, offset, c, brackets[i + 1])
                        : findOpeningBracket(s, doc, offset, brackets[i - 1], c);
                }
            }
        } catch (BadLocationException ex) {
            // no fragment
        } finally {
            SegmentCache.releaseSegment(s);
        }
        return null;
    }

    /**
     * Searches backwards from given offset for the matching opening bracket character
     * and returns fragment covering it.
     * @param from      used for temporary storage of text
     * @param doc       document where to search
     * @param opening   opening bracket character
     * @param closing   closing bracket character
     */
    private static Fragment findOpeningBracket(Segment from, Document doc, int offset, char opening, char closing)
                                                                      throws BadLocationException {
        // The level starts at 1 for the bracket at the original offset. A nested pair raises and
        // lowers it, and the match is found when it reaches zero.
        int level = 1;
        final int SEGLIMIT = 256;
        offset --; // skips the bracket at the offset
        while (offset >= 0) {
            // Text is read backwards in chunks of at most 256 chars. From offset 300 the first
            // chunk is 45..300, then 0..44.
            int len = Math.min(offset + 1, SEGLIMIT);
            final int off = offset - len + 1;
            doc.getText(off, len, from);
            for (int i = from.count - 1; i >= 0; i --) {
                char c = from.array[from.offset + i];
                if (c == opening) {
                    level --;
                    if (level == 0) {
                        return new Fragment(off + i, 1);
                    }
                } else if (c == closing) {
                    level ++;
                }
            }
            offset -= SEGLIMIT;
        }
        return null;
    }

    /**
     * Searches forwards from given offset for the matching closing bracket character
     * and returns fragment covering it.
     * @param from      used for temporary storage of text
     * @param doc       document where to search
     * @param opening   opening bracket character
     * @param closing   closing bracket character
     */
    private static Fragment findClosingBracket(Segment from, Document doc, int offset,
                                             char opening, char closing) throws BadLocationException {
        final int len = doc.getLength();
        int level = 1;
        final int SEGLIMIT = 256;
        offset ++; // skips the bracket at the offset
        while (offset < len) {
            final int off = offset;
            // The last chunk is cut to the document end, so getText never reads past the length.
            doc.getText(off, Math.min(SEGLIMIT, len - off), from);
            for (int i = 0; i < from.count; i ++) {
                char c = from.array[from.offset + i];
                if (c == closing) {
                    level --;
                    if (level == 0) {
                        return new Fragment(off + i, 1);
                    }
                } else if (c == opening) {
                    level ++;
                }
            }
            offset += SEGLIMIT;
        }
        return null;
    }

    /**
     * Gets charcters representing as recognized brackets (in pairs of complementary
     * characters).
     */
    public char[] getBrackets() {
        return brackets.clone();
    }

    /**
     * Sets characters recognized as brackets by the selector.
     * @param brackets chars (in pairs)
     */
    public void setBrackets(char[] brackets) {
        // An odd length would leave the last opening bracket without a partner, and the lookup at
        // i + 1 would go out of bounds.
        if ((brackets.length & 1) != 0) {
            throw new IllegalArgumentException(
                "brackets array must have even length"
            );
        }
        // The array is copied so that later changes by the caller cannot break the pairing.
        this.brackets = brackets.clone();
    }
}
