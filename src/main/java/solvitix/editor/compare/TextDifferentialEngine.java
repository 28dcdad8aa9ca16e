package solvitix.editor.compare;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares two sequences of elements (lines or tokens, equal by equals) and describes how the
 * second differs from the first as a chain of changes: a shortest edit script found with Myers'
 * linear-space algorithm.
 */
public class TextDifferentialEngine {

    /**
     * One hunk: deleted elements of the first sequence from line0 on and inserted elements of the
     * second sequence from line1 on; link is the next hunk.
     */
    public static class change {
        public final int line0;
        public final int line1;
        public final int deleted;
        public final int inserted;
        public change link;

        change(int line0, int line1, int deleted, int inserted, change link) {
            this.line0 = line0;
            this.line1 = line1;
            this.deleted = deleted;
            this.inserted = inserted;
            this.link = link;
        }
    }

    private final int[] a;
    private final int[] b;
    private final boolean[] changed0;
    private final boolean[] changed1;

    public TextDifferentialEngine(Object[] first, Object[] second) {
        // One map serves both sequences, so equal elements get the same code in each and later
        // comparisons are plain int equality. Codes follow first appearance: {"x","y"} then
        // {"y","z"} encode to {0,1} and {1,2}.
        Map<Object, Integer> codes = new HashMap<Object, Integer>();
        a = encode(first, codes);
        b = encode(second, codes);
        // One extra slot stays false and acts as a sentinel, so the run scans in executeComparing
        // stop at the end of each sequence.
        changed0 = new boolean[a.length + 1];
        changed1 = new boolean[b.length + 1];
    }

    private static int[] encode(Object[] elements, Map<Object, Integer> codes) {
        int[] result = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            Integer code = codes.get(elements[i]);
            if (code == null) {
                code = codes.size();
                codes.put(elements[i], code);
            }
            result[i] = code;
        }
        return result;
    }

    /**
     * @param reverse false for the hunks in ascending order, true for descending order
     * @return the first hunk, or null when the sequences are equal
     */
    public change executeComparing(boolean reverse) {
        compare(0, a.length, 0, b.length);
        change first = null;
        change last = null;
        int i0 = 0;
        int i1 = 0;
        while (i0 < a.length || i1 < b.length) {
            // Unchanged elements pair up in order, so outside hunks i0 and i1 step together. For
            // {A,B,C} against {A,X,C} the only hunk is (1, 1, 1, 1).
            if (changed0[i0] || changed1[i1]) {
                int line0 = i0;
                int line1 = i1;
                while (changed0[i0]) {
                    i0++;
                }
                while (changed1[i1]) {
                    i1++;
                }
                change hunk = new change(line0, line1, i0 - line0, i1 - line1, null);
                // Prepending builds the chain back to front, so the last hunk comes first.
                if (reverse) {
                    hunk.link = first;
                    first = hunk;
                } else if (last == null) {
                    first = last = hunk;
                } else {
                    last = last.link = hunk;
                }
            }
            // After a hunk, this steps over the matched pair that ended it.
            i0++;
            i1++;
        }
        return first;
    }

    private void compare(int a0, int a1, int b0, int b1) {
        while (a0 < a1 && b0 < b1 && a[a0] == b[b0]) {
            a0++;
            b0++;
        }
        while (a0 < a1 && b0 < b1 && a[a1 - 1] == b[b1 - 1]) {
            a1--;
            b1--;
        }
        // With one side used up, everything left on the other side is a pure insertion or
        // deletion.
        if (a0 == a1) {
            for (int j = b0; j < b1; j++) {
                changed1[j] = true;
            }
        } else if (b0 == b1) {
            for (int i = a0; i < a1; i++) {
                changed0[i] = true;
            }
        } else {
            // The snake splits the range into the parts before and after it. Its own elements stay
            // unmarked, as common.
            int[] snake = middleSnake(a0, a1, b0, b1);
            compare(a0, snake[0], b0, snake[1]);
            compare(snake[2], a1, snake[3], b1);
        }
    }

    /**
     * The middle snake of a shortest path through the edit graph of a[a0..a1) and b[b0..b1):
     * {start in a, start in b, end in a, end in b}.
     */
    private int[] middleSnake(int a0, int a1, int b0, int b1) {
        int n = a1 - a0;
        int m = b1 - b0;
        int delta = n - m;
        // Depending on the parity of delta, the paths can only meet during a forward pass (odd) or
        // a backward pass (even), so only that pass checks for overlap.
        boolean odd = (delta & 1) != 0;
        int max = (n + m + 1) / 2 + 1;
        // off turns diagonal k, which runs from -max to max, into an index. The extra 1 on each
        // side covers the reads at k - 1 and k + 1. For n = 3 and m = 2, max is 4, off is 5 and
        // the tables hold 11 entries.
        int off = max + 1;
        int[] forward = new int[2 * off + 1];
        int[] backward = new int[2 * off + 1];
        for (int d = 0; d <= max; d++) {
            for (int k = -d; k <= d; k += 2) {
                // Takes the farther of the two neighbouring diagonals: from k + 1 by an insertion
                // (x unchanged), or from k - 1 by a deletion (x + 1). Edge diagonals have only one
                // neighbour.
                int x = (k == -d || (k != d && forward[off + k - 1] < forward[off + k + 1]))
                        ? forward[off + k + 1] : forward[off + k - 1] + 1;
                int y = x - k;
                int startX = x;
                int startY = y;
                while (x < n && y < m && a[a0 + x] == b[b0 + y]) {
                    x++;
                    y++;
                }
                forward[off + k] = x;
                // Backward diagonal k, counted from the ends, lies on forward diagonal delta - k.
                // Here the backward table holds only d - 1 rounds, so the range is narrower. The
                // paths meet when their x values together reach n.
                int kr = delta - k;
                if (odd && kr >= -(d - 1) && kr <= d - 1 && x + backward[off + kr] >= n) {
                    return new int[] {a0 + startX, b0 + startY, a0 + x, b0 + y};
                }
            }
            for (int k = -d; k <= d; k += 2) {
                int x = (k == -d || (k != d && backward[off + k - 1] < backward[off + k + 1]))
                        ? backward[off + k + 1] : backward[off + k - 1] + 1;
                int y = x - k;
                int startX = x;
                int startY = y;
                // Backward x and y count elements from the ends of the ranges.
                while (x < n && y < m && a[a1 - 1 - x] == b[b1 - 1 - y]) {
                    x++;
                    y++;
                }
                backward[off + k] = x;
                int kf = delta - k;
                if (!odd && kf >= -d && kf <= d && x + forward[off + kf] >= n) {
                    // Converts back to forward coordinates, so the snake runs from where the
                    // backward walk stopped to where it began.
                    return new int[] {a1 - x, b1 - y, a1 - startX, b1 - startY};
                }
            }
        }
        throw new IllegalStateException("No middle snake");
    }
}
