/*
 * Compares the characters a Swing Segment covers (count chars from offset) with a String or with
 * another Segment. Each comparison is either exact or ignores ASCII letter case, and nothing is
 * allocated.
 */
package torn.editor.common;

import javax.swing.text.Segment;

public class SegmentUtilities {

    public static boolean equals(Segment seg, String str) {
        return equals(seg.array, seg.offset, seg.count, str);
    }

    public static boolean equalsIgnoreCase(Segment seg, String str) {
        return equalsIgnoreCase(seg.array, seg.offset, seg.count, str);
    }

    public static boolean equals(char[] segArray, int offset, int count, String str) {
        int length = str.length();
        // The length check comes first, so the loop never reads more than count chars past offset.
        if (length != count) return false;
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) != segArray[offset + i]) return false;
        }
        return true;
    }

    public static boolean equalsIgnoreCase(char[] segArray, int offset, int count, String str) {
        int length = str.length();
        if (length != count) return false;
        for (int i = 0; i < length; i++) {
            if (!equalsIgnoreCase(str.charAt(i), segArray[offset + i])) return false;
        }
        return true;
    }

    public static boolean equals(Segment seg1, Segment seg2) {
        final int count = seg1.count;
        // Segments of different length are never equal; equal lengths are then compared position
        // by position from each segment's own offset.
        if (count != seg2.count) return false;
        final int index1 = seg1.offset;
        final int index2 = seg2.offset;
        final char[] array1 = seg1.array;
        final char[] array2 = seg2.array;
        for (int i = 0; i < count; i++) {
            if (array1[index1 + i] != array2[index2 + i]) return false;
        }
        return true;
    }

    public static boolean equalsIgnoreCase(Segment seg1, Segment seg2) {
        final int count = seg1.count;
        if (count != seg2.count) return false;
        final int index1 = seg1.offset;
        final int index2 = seg2.offset;
        final char[] array1 = seg1.array;
        final char[] array2 = seg2.array;
        for (int i = 0; i < count; i++) {
            if (!equalsIgnoreCase(array1[index1 + i], array2[index2 + i])) return false;
        }
        return true;
    }

    private static boolean equalsIgnoreCase(char ch1, char ch2) {
        // OR with the space bit (0x20) maps 'A'-'Z' onto 'a'-'z', e.g. 'Q' (0x51) | 0x20 = 'q'
        // (0x71). Folded codes are compared only when ch1 folds to a letter; otherwise the chars
        // must match exactly, so '@' and '`' stay distinct.
        return (ch1 | ' ') >= 'a' && (ch1 | ' ') <= 'z' ? (ch1 | ' ') == (ch2 | ' ') : ch1 == ch2;
    }

}
