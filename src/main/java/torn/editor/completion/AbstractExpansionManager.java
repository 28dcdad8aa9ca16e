/*
 * Builds the completion offer for a caret position from three hooks: the start of the word being
 * expanded, a context object, and the candidate expansions for that word. getExpansionInfo reads
 * the typed text between that start and the caret. It returns null when no start is found, no
 * candidates come back or the range is invalid.
 */
package torn.editor.completion;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class AbstractExpansionManager implements ExpansionManager {

    protected abstract int getExpantionStart(Document document, int position);

    protected abstract List<ExpansionOpportunity> getPossibleExpansions(Document document,
                                                                        Object context,
                                                                        String word,
                                                                        int start,
                                                                        int length,
                                                                        int position);

    protected abstract Object getExpantionContext(Document document, int position);

    public ExpansionInfo getExpansionInfo(Document document, int position) {
        final int expantionStart = getExpantionStart(document, position);

        // A start of -1 means no expandable word ends at this position.
        if (expantionStart == -1) return null;
        try {
            // E.g. start 10 and caret 13 give length 3, and the three typed chars become the word.
            final int expansionLength = position - expantionStart;
            final String expansionWord = document.getText(expantionStart, expansionLength);
            final Object context = getExpantionContext(document, position);
            final List<ExpansionOpportunity> opportunities = getPossibleExpansions(document,
                                                                             context,
                                                                             expansionWord,
                                                                             expantionStart,
                                                                             expansionLength,
                                                                             position);
            if (opportunities.size() <= 0) {
                return null;
            }
            // The description is the typed word followed by '*', e.g. "pri*".
            return new ExpansionInfo(expansionWord + '*', opportunities);
        } catch (BadLocationException e) {
            return null;
        }
    }

}
