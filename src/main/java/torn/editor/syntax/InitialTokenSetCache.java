/*
 * Hands out single-token sets of type 0 that span a whole line of a given length, and recognizes
 * them afterwards by class. For lengths within the list's current size, one instance per length is
 * created lazily and then reused. Any other length gets a new instance.
 */
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides initial single-token sets covering a whole line of a given length.
 */
public class InitialTokenSetCache<X extends ParagraphState> {

    private final List<DefaultTokenSet<X>> initialLineFullContextCache = new ArrayList(200);

    DefaultTokenSet<X> createInitialLineFullContext(int startOffset, int endOffset) {
        assert endOffset >= startOffset;
        int length = endOffset - startOffset;
        DefaultTokenSet<X> context;

        // The list starts empty, and its 200 is only capacity, so an index becomes usable only
        // once the list holds that many entries.
        if (length >= initialLineFullContextCache.size()) {
            context = new InitialLineFullContext(length);
        } else {
            context = initialLineFullContextCache.get(length);
            if (context == null) {
                context = new InitialLineFullContext(length);
                initialLineFullContextCache.set(length, context);
            }
        }
        return context;
    }

    boolean isInitialLineFullContext(TokenSet set) {
        // Matches any InitialLineFullContext, whichever cache instance created it.
        return InitialLineFullContext.class.isInstance(set);
    }


    /**
     * Answers every query from length alone, so index and position arguments are ignored.
     */
    final class InitialLineFullContext extends DefaultTokenSet<X> {
        final int length;

        InitialLineFullContext(int length) {
            this.length = length;
        }

        public int getTokenCount() {
            return 1;
        }

        public int getTokenType(int index) {
            return 0;
        }

        public int getTokenLength(int index) {
            return length;
        }

        public int getTokenStartOffset(int index) {
            return 0;
        }

        @Override
        public int getTokenEndOffset(int index) {
            return length;  // just like text length
        }

        @Override
        public int getTokenIndexAtPosition(int position) {
            return 0;
        }

        public void setTokenType(int index, int type) {
            assert false : "Shouldn't be used";
        }
    }
}
