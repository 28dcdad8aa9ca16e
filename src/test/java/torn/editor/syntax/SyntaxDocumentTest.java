/*
 * Tests SyntaxDocument with a small tokenizer whose paragraph state records whether a block
 * comment is still open at a line's end. It checks tokens from a TokenWalker, token info at a
 * position, and retokenizing of a later line when an edit changes an earlier line's end state; a
 * last case deletes a range inside one fragment of PrioritizedTypedFragmentSet.
 */
package torn.editor.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class SyntaxDocumentTest {

    /** Marks block comments, which may span lines, as type 1 and anything else as type 0. */
    static final class CommentTokenizer implements Tokenizer<CommentTokenizer.State> {
        /**
         * Equality and hash compare only inComment, so states from different lines count as the
         * same when both are in or both out of a comment.
         */
        static final class State implements ParagraphState {
            boolean inComment;

            State(boolean inComment) {
                this.inComment = inComment;
            }

            public void clear() {
                inComment = false;
            }

            public boolean equals(Object o) {
                return o instanceof State && ((State)o).inComment == inComment;
            }

            public int hashCode() {
                return inComment ? 1 : 0;
            }
        }

        public TokenSet<State> tokenizeLine(State initial, char[] a, int offset, int length, int start, SyntaxDocument document) {
            boolean in = initial != null && initial.inComment;
            DefaultTokenSet<State> set = new DefaultTokenSet<State>();
            // Type -1 means no run yet, so the first character opens a run without emitting an
            // empty token.
            int type = -1, runStart = 0;
            for (int i = 0; i < length; i++) {
                if (!in && i + 1 < length && a[offset + i] == '/' && a[offset + i + 1] == '*') in = true;
                int t = in ? 1 : 0;
                if (t != type) {
                    if (type >= 0) set.safeAddToken(i - runStart, type);
                    type = t;
                    runStart = i;
                }
                // The closing "/" is tested after t is taken, so it still belongs to the comment
                // run; i > runStart keeps the look-back inside the run.
                if (in && i > runStart && a[offset + i] == '/' && a[offset + i - 1] == '*') in = false;
            }
            set.safeAddToken(length - runStart, type);
            // The end state is what the following line is tokenized from.
            set.setState(new State(in));
            return set;
        }

        public String getStyleName(int type) {
            return type == 1 ? "Comment" : Default;
        }

        public int getMaxTokenType() {
            return 1;
        }
    }

    private static List<String> tokens(SyntaxDocument<?> doc) {
        List<String> result = new ArrayList<String>();
        TokenWalker walker = doc.getTokenWalkerForPosition(0);
        do {
            result.add(walker.getTokenStartOffset() + ":" + walker.getTokenType() + ":" + walker.getTokenText());
        } while (walker.next());
        return result;
    }

    @Test
    void highlightsCommentAcrossLinesAndRetokenizesAfterEdit() throws BadLocationException {
        SyntaxDocument<CommentTokenizer.State> doc = new SyntaxDocument<CommentTokenizer.State>(new CommentTokenizer());
        doc.insertString(0, "a /* b\nc */ d", null);

        assertEquals(List.of("0:0:a ", "2:1:/* b\n", "7:1:c */", "11:0: d\n"), tokens(doc));
        TokenInfo token = doc.getTokenInfoForPosition(8);
        assertEquals(1, token.getTokenType());
        assertEquals("Comment", token.getTokenStyle());
        assertEquals(7, token.getTokenStartOffset());
        assertEquals(11, token.getTokenEndOffset());

        // Removing the comment opener changes the state the first line ends in, so the second
        // line is tokenized again.
        doc.remove(2, 2);
        assertEquals(List.of("0:0:a  b\n", "5:0:c */ d\n"), tokens(doc));
    }

    @Test
    void deletingFragmentsInsideOneTokenKeepsItsRest() {
        PrioritizedTypedFragmentSet set = new PrioritizedTypedFragmentSet();
        set.putFragment(0, 20, 1);
        set.deleteFragments(5, 10);
        // The deleted span leaves a gap instead of shifting the tail: [0, 20) becomes [0, 5) and
        // [10, 20).
        assertEquals(List.of(new TypedFragment(0, 5, 1), new TypedFragment(10, 20, 1)), set.getAllFragments());
    }
}
