/*
 * A run of characters in the paragraph buffer, made of a start offset, a length and the language
 * or context code it is highlighted with. Lists of blocks are ordered by start offset alone.
 */
package pl.com.obtalor.jpalio.lang.highlighting.block;

public class LanguageBlock implements Comparable<LanguageBlock> {
    /*
     * Private fields
     */
    private int blockOffset;
    private int blockLenth;
    private int languageType;

    public final int getBlockOffset() {
        return this.blockOffset;
    }

    public final void setBlockOffset(final int blockOffset) {
        this.blockOffset = blockOffset;
    }

    public final int getBlockLenth() {
        return this.blockLenth;
    }

    public final void setBlockLenth(final int blockLenth) {
        this.blockLenth = blockLenth;
    }

    public final int getLanguageType() {
        return this.languageType;
    }

    public final void setLanguageType(final int type) {
        this.languageType = type;
    }

    /**
     * All three fields start at -1 to mark an unset block; a LanguageBlockContainer refuses such a
     * block because its length is not positive.
     */
    public LanguageBlock() {
        this.blockOffset = -1;
        this.blockLenth = -1;
        this.languageType = -1;
    }

    public LanguageBlock(final int offset, final int length, final int state) {
        this.blockOffset = offset;
        this.blockLenth = length;
        this.languageType = state;
    }

    public void incrementByOneLength() {
        blockLenth++;
    }

    /**
     * Matches only when type, offset and length all agree; the parameter is LanguageBlock, so this
     * overload is chosen only where the argument's static type is LanguageBlock.
     */
    public final boolean equals(final LanguageBlock language) {
        return this.languageType == language.getLanguageType()
                && this.blockOffset == language.getBlockOffset()
                && this.blockLenth == language.getBlockLenth();
    }

    public final int compareTo(final LanguageBlock language) {
        return this.blockOffset - language.getBlockOffset();
    }

    @Override
    public final String toString() {
        return "Langauage " + languageType + "[" + blockOffset + ","
                + blockLenth + "]";
    }
}
