package torn.editor.common;

/**
 * An immutable range of a document: a start offset and a length; the end offset is exclusive.
 */
public class Fragment {

    private final int startOffset;
    private final int length;

    public Fragment(int startOffset, int length) {
        this.startOffset = startOffset;
        this.length = length;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getLength() {
        return length;
    }

    /**
     * The end is exclusive; e.g. start 5 and length 3 give 8.
     */
    public int getEndOffset() {
        return startOffset + length;
    }

    /**
     * @return a fragment of the same length shifted by delta
     */
    public Fragment move(int delta) {
        return new Fragment(startOffset + delta, length);
    }

    public boolean equals(Object o) {
        // Classes must match exactly, so a subclass instance never equals a plain Fragment.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Fragment f = (Fragment)o;
        return f.startOffset == startOffset && f.length == length;
    }

    public int hashCode() {
        // Uses both fields that equals compares.
        return 31 * startOffset + length;
    }
}
