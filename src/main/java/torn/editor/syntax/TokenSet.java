package torn.editor.syntax;

/**
 * A set of tokens representing a continuous interval which is
 * split into several chunks continuously covering the whole interval.
 * 
 * A chunk type, offset and length are available for each chunk.
 *
 */
public abstract class TokenSet<X extends ParagraphState> {
    
    /** Get number of tokens in this set.
     */
    public abstract int getTokenCount();
    
    /** Get type of a token at given index.
     */
    public abstract int getTokenType(int index);

    /** Set type of a token at given index.
     */
    public abstract void setTokenType(int index, int type);
    
    /** Get length of the token at the given index.
     */
    public abstract int getTokenLength(int index);

    /** Get offset of the token at the given index within the set.
     */
    public abstract int getTokenStartOffset(int index);
    
    /** Get end offset of the token at the given index within the set.
     */
    public abstract int getTokenEndOffset(int index);

    /** Return the index of the token which occupies the given offset
     * within the whole set.
     * This index corresponds to the getTokenType(),
     * getTokenStartOffset(), getTokenLength() accessors.
     * @param offset offset within the whole set of tokens.
     */
    public abstract int getTokenIndexAtPosition(int offset);

    // Debugging methods
    public String toString() {
        // Debug format lists each token's type and length, for example [(1, 4), (3, 2)].
        StringBuffer sb = new StringBuffer();
        
        sb.append('[');
        
        int cnt = getTokenCount();
        for (int i = 0; i < cnt; i++) {
            int type = getTokenType(i);
            int length = getTokenLength(i);
            
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('(').append(type).append(", ").append(length).append(')');
        }
        
        sb.append(']');
        return sb.toString();
    }
    
    /**
     * The state type X is supplied by subclasses.
     */
    public abstract X getState();
    
    public abstract void setState(X state);
}
