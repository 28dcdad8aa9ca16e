package solvitix.model.palio.generator;

import org.antlr.runtime.CommonToken;

/**
 * This is a simple hack for fixing offsets in ANTLR tokens.
 *
 */
public class OffsetFixer {

    /**
     * Returned for a null token, so callers must test for -1 before using an offset.
     */
    public final static int INCORRECT_OFFSET = -1;

    /**
     * Returns a start offset of a specified token.
     *
     * @param token a ANTLR token
     * @return an offset
     */
    public static int getStartOffset(CommonToken token) {
        if(token != null) {
            return token.getStartIndex();
        } else {
            return INCORRECT_OFFSET;
        }
    }

    /**
     * Returns a stop offset of a specified token.
     *
     * @param token a ANTLR token
     * @return an offset
     */
    public static int getStopOffset(CommonToken token) {
        if(token != null) {
            // ANTLR's stop index is inclusive; adding 1 gives an exclusive end. A token at 10 to
            // 12 yields 13.
            return token.getStopIndex() + 1;
        } else {
            return INCORRECT_OFFSET;
        }
    }
}
