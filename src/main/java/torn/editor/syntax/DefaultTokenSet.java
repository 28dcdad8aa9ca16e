/*
 * Stores a line's tokens as consecutive (type, start, end) int triples in one growable array, with
 * each new token starting where the previous one ended, so offsets run from 0 up to the total
 * length with no gaps. Tokens are appended with safeAddToken, looked up by index or by position
 * through a binary search that the copies share, and reset with clear. copy produces a fixed
 * snapshot as an anonymous subclass whose getters read captured values instead of the growable
 * array.
 */
package torn.editor.syntax;

/**
 * Simple implementation of {@link torn.editor.syntax.TokenSet}. For each token its type, start offset and
 * end offset are stored.
 *
 */
public class DefaultTokenSet<X extends ParagraphState> extends TokenSet<X> {
    /**
     * Token i occupies indices 3*i, 3*i+1 and 3*i+2. Only the first tokenCount triples are
     * meaningful; the rest is spare capacity or values left over after clear.
     */
    private int data[]; // triples (type, start offset, end offset)
    private int tokenCount = 0;
    /**
     * Sum of all appended lengths, which is both the end offset of the last token and the start
     * offset of the next token appended.
     */
    private int totalLength = 0;
    private X state;


    public int getTotalLength()
    {
        return totalLength;
    }

    public DefaultTokenSet() {
        this(8);
    }

    public DefaultTokenSet(int initialCapacity) {
        // Capacity is counted in tokens, so the default of 8 allocates 24 ints.
        data = new int[3 * initialCapacity];
    }


    public int getTokenCount() {
        return tokenCount;
    }

    public int getTokenType(int index) {
        return data[index * 3];
    }
    
    public void setTokenType(int index, int type) {
        data[index * 3] = type;

    }

    public int getTokenStartOffset(int index) {
        return data[index * 3 + 1];
    }

    public int getTokenEndOffset(int index) {
        return data[index * 3 + 2];
    }

    public int getTokenLength(int index) {
        return data[index * 3 + 2] - data[index * 3 + 1];
    }

    public int getTokenIndexAtPosition(int position) {
        // Delegates with the live array and count, so the result reflects every token added so
        // far.
        return findTokenIndexAtPosition(data, tokenCount, totalLength, position);
    }

    /**
     * newCapacity is counted in ints, not tokens. The old contents are copied whole, so
     * newCapacity must be at least data.length.
     */
    private void expandDataSize(int newCapacity) {
        int newData[] = new int[newCapacity];
        System.arraycopy(data, 0, newData, 0, data.length);
        data = newData;
    }

    /**
     * Public entry point for appending a token.
     * @param length token length, must be positive
     * @param type token type
     */
    public void safeAddToken(int length, int type) {
        addToken(length, type);
    }

    private void addToken(int length, int type) {
        if (length <= 0) {
            throw new IllegalArgumentException("Length must be > 0");
        }
        final int tokenCount = this.tokenCount;
        if (tokenCount * 3 >= data.length) {
            // Growing to 6 * tokenCount ints doubles the token capacity: a full array of 8 tokens
            // (24 ints) becomes 48 ints, room for 16 tokens.
            expandDataSize(6 * tokenCount);
        }
        data[tokenCount * 3] = type;
        // The new token starts at the current total length, which keeps tokens contiguous: adding
        // lengths 3 then 4 gives [0,3) and [3,7), with a total of 7.
        data[tokenCount * 3 + 1] = totalLength;
        data[tokenCount * 3 + 2] = totalLength + length;
        totalLength += length;
        // The count is written last, from the local copy, so it only covers the triple once that
        // triple is fully stored.
        this.tokenCount = tokenCount + 1;
    }

    public X getState() {
        return state;
    }

    public void setState(X state) {
        this.state = state;
    }


    public final void clear() {
        // Only the counters are reset. The array keeps its size and old values, and later adds
        // overwrite them.
        this.tokenCount = 0;
        totalLength = 0;
        // Needs a state set beforehand, because the state is cleared in place rather than
        // replaced.
        state.clear();
    }

    /**
     * Returns a snapshot that is independent of later changes to this set. A single token reduces
     * to its type and length, since its start is always 0. Longer sets get their triples copied
     * into an exactly sized array.
     */
    public final DefaultTokenSet<X> copy() {
        final int tokenCount = getTokenCount();
        switch (tokenCount) {
            case 0:
                throw new IllegalStateException("Cannot copy empty token set");
            case 1:
                return createLineFullContext(getTokenType(0), getTotalLength(), getState());
            default:
                int newData[] = new int[tokenCount * 3];
                for (int i = 0; i < tokenCount; i++) {
                    newData[i * 3] = getTokenType(i);
                    newData[i * 3 + 1] = getTokenStartOffset(i);
                    newData[i * 3 + 2] = getTokenEndOffset(i);
                }
                return createLineFullContext(newData, tokenCount, getTotalLength(), getState());
        }
    }


    /**
     * Creates an immutable token set holding a single token.
     * @param tokenType
     * @param tokenLength
     */
    private static <X extends ParagraphState> DefaultTokenSet<X> createLineFullContext(final int tokenType, final int tokenLength, final X state) {
        // Every getter answers from the captured values, so index 0 is the only valid index and
        // any position maps to it. setTokenType is not meant to be reached on this snapshot.
        return new DefaultTokenSet<X>() {
            @Override
            public int getTokenCount() {
                return 1;
            }

            @Override
            public int getTotalLength() {
                return tokenLength;
            }

            @Override
            public int getTokenType(int index) {
                if (index != 0) {
                    throw new IndexOutOfBoundsException();
                }
                return tokenType;
            }

            @Override
            public int getTokenStartOffset(int index) {
                if (index != 0) {
                    throw new IndexOutOfBoundsException();
                }
                return 0;
            }

            @Override
            public int getTokenEndOffset(int index) {
                if (index != 0) {
                    throw new IndexOutOfBoundsException();
                }
                return tokenLength;
            }

            @Override
            public int getTokenLength(int index) {
                if (index != 0) {
                    throw new IndexOutOfBoundsException();
                }
                return tokenLength;
            }

            @Override
            public int getTokenIndexAtPosition(int position) {
                return 0;
            }

            @Override
            public void setTokenType(int index, int type) {
                assert false : "Shouldn't be here";
            }

            @Override
            public X getState() {
                return state;
            }
        };
    }

    private static <X extends ParagraphState> DefaultTokenSet<X> createLineFullContext(final int[] data, final int tokenCount, final int totalLength, final X state) {
        // The copied array is captured, so setTokenType here changes the snapshot's own types but
        // never its offsets.
        return new DefaultTokenSet<X>() {
            @Override
            public int getTokenCount() {
                return tokenCount;
            }

            @Override
            public int getTotalLength() {
                return totalLength;
            }

            @Override
            public int getTokenType(int index) {
                return data[index * 3];
            }

            @Override
            public int getTokenStartOffset(int index) {
                return data[index * 3 + 1];
            }

            @Override
            public int getTokenEndOffset(int index) {
                return data[index * 3 + 2];
            }

            @Override
            public int getTokenLength(int index) {
                return data[index * 3 + 2] - data[index * 3 + 1];
            }

            @Override
            public int getTokenIndexAtPosition(int position) {
                return findTokenIndexAtPosition(data, tokenCount, totalLength, position);
            }

            @Override
            public void setTokenType(int index, int type) {
                data[index * 3] = type;
            }

            @Override
            public X getState() {
                return state;
            }
        };
    }


    /**
     *  Find the first <code>token</code>,  whose range would contain <code>position</code>
     */
    static int findTokenIndexAtPosition(int[] data, int tokenCount, int totalLength, int position) {
        // Relies on tokens being contiguous from 0. Positions at or before 0 map to the first
        // token, and positions at or past the total length map to the last token, so callers get
        // an index for any position.
        if (tokenCount == 0) {
            throw new IndexOutOfBoundsException("No tokens");
        }
        if (position <= 0 || tokenCount == 1) {
            return 0;
        }
        if (position >= totalLength) {
            return tokenCount - 1;
        }

        // binary search for index
        int start = 0;
        int end = tokenCount - 1;

        // With at least 21 tokens, the index is guessed by assuming equal token lengths, and the
        // search is narrowed to four tokens on either side. Each bound is kept only if that token
        // really lies on the correct side of position. For 41 tokens, a total of 400 and position
        // 100, the guess is 40*100/400 = 10, giving a window from 6 to 14.
        if (end >= 20) {
            int middle = (end * position) / totalLength;
            int s1 = middle - 4;
            if (s1 > 0 && position >= data[s1*3+1]) {
                start = s1;
            }
            int s2 = middle + 4;
            if (s2 < end && position < data[s2*3+2]) {
                end = s2;
            }
        }

        while (true) {
            // Compares token starts with position; landing exactly on a start returns that token
            // at once.
            int middle = (start + end) / 2;
            int tokenStart = data[middle * 3 + 1];
            if (tokenStart < position) {
                start = middle + 1;
                // The search may overshoot by one token, so the previous token is taken back if it
                // still extends past position. With starts 0, 3, 6, 9 (total 12) and position 7:
                // middle 1 sets start to 2, middle 2 sets start to 3, and because token 2 ends at
                // 9 > 7 the result is 2, the token [6,9).
                if (start >= end) {
                    if (data[(start - 1) * 3 + 2] > position) {
                        start--;
                    }
                    assert data[start * 3 + 1] <= position;
                    assert data[start * 3 + 2] > position;
                    return start;
                }
            }
            else if (tokenStart > position) {
                end = middle - 1;
                if (start >= end) {
                    // Here the window closed from above, so the search steps back one token when
                    // the token at start begins after position.
                    if (data[start * 3 + 1] > position) {
                        start--;
                    }
                    assert data[start * 3 + 1] <= position;
                    assert data[start * 3 + 2] > position;
                    return start;
                }
            }
            else {
                // tokenStart == position
                return middle;
            }
        }
    }

}
