/*
 * Turns ANTLR tokens into model offsets, giving -1 for a null token.
 */
package pl.com.obtalor.jpalio.model.engine;

import org.antlr.runtime.CommonToken;

public final class OffsetFixer {
    
    private OffsetFixer() {
        // hide constructor
    }
    
    public static final int INCORRECT_OFFSET = -1;
    
    public static int getStartOffset(CommonToken token) {
        if(token != null) {
            return token.getStartIndex();
        } else {
            return INCORRECT_OFFSET;
        }
    }
    
    /**
     * The ANTLR stop index is inclusive, so one is added to make the end exclusive. Example: a
     * token at 5..7 gives start 5 and stop 8, a length of 3.
     */
    public static int getStopOffset(CommonToken token) {
        if(token != null) {
            return token.getStopIndex() + 1;
        } else {
            return INCORRECT_OFFSET;
        }
    }

}
