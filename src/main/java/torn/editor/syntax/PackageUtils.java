/*
 * Static helpers for the syntax package: a whitespace test over a Segment, a comparison of token
 * types between two token sets, and a document read into a Segment.
 */
package torn.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;

class PackageUtils {
    /**
     * @return true if ONLY whitespaces are found in the text
     */
    static boolean isWhitespace(Segment text) {
        // An empty segment has no characters that could fail the test, so it counts as whitespace.
        for (int i = text.offset; i < text.offset + text.count; i++) {
            if (!Character.isWhitespace(text.array[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the types of the first commonTokenCount tokens are compared, not their offsets; the
     * same object matches at once.
     */
    static boolean isTokenLayoutIdentical(TokenSet set1, TokenSet set2, int commonTokenCount) {
        if (set1 == set2) {
            return true;
        }
        for (int i = 0; i < commonTokenCount; i++) {
            if (set1.getTokenType(i) != set2.getTokenType(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get content of <code>document</code> in range <code>[startOffset, endOffset)</code>
     * into <code>out</code> <code>Segment</code>.
     * @param startOffset
     * @param endOffset exclusive
     * @param out
     */
    static void getText(Document document, int startOffset, int endOffset, Segment out) {
        try {
            if (document.getLength() < startOffset) {
                System.out.println("bdzie blad..!");
            }
            document.getText(startOffset, endOffset - startOffset, out);
            assert out.count == endOffset - startOffset;
        } catch (BadLocationException e) {
            // The segment is passed to SegmentCache.releaseSegment before the unchecked exception
            // is thrown, so callers must not release or reuse it after a failure.
            SegmentCache.releaseSegment(out);
            throw new RuntimeException("Bad location : " + startOffset + ", " + endOffset);
        }
    }

}
