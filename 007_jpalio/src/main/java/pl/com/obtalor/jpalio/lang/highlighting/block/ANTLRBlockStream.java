/*
 * Feeds ANTLR a window of a larger char array, starting at offset and running for length chars, by
 * reusing the array rather than copying it. The inherited position p and size n count from the
 * window start, and every array read adds offset.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

import org.antlr.runtime.ANTLRStringStream;

public class ANTLRBlockStream extends ANTLRStringStream {
    private final int offset;

    public ANTLRBlockStream(final char[] data, final int offset, final int length) {
        this.data = data;
        this.offset = offset;
        n = length;
    }

    public void consume() {
        int charAscii;

        if (p < n) {
            charPositionInLine++;
            charAscii = data[offset + p];

            if (charAscii == (int) '\n') {
                line++;
                charPositionInLine = 0;
            }

            p++;
        }
    }

    public int LA(int i) {
        if (i == 0) {
            return 0; // undefined
        }
        if (i < 0) {
            i++; // e.g., translate LA(-1) to use offset i=0; then data[p+0-1]
            if ((p + i - 1) < 0) {
                return ANTLRStringStream.EOF; // invalid; no char before first char
            }
        }

        if ((p + i - 1) >= n) {
            return ANTLRStringStream.EOF;
        }
        return data[offset + p + i - 1];
    }

    public String substring(int start, int stop) {
        // stop is inclusive, so substring(2, 4) reads 3 chars starting at data[offset + 2].
        return new String(data, offset + start, stop - start + 1);
    }
}
