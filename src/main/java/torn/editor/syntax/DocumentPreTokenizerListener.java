package torn.editor.syntax;

import javax.swing.event.DocumentEvent;

/**
 * Told of an edit of a SyntaxDocument before its lines are retokenized.
 */
public interface DocumentPreTokenizerListener {
    /**
     * Attribute changes have no callback here; only insertions and removals are reported.
     */
    public void insertUpdate(DocumentEvent event);

    public void removeUpdate(DocumentEvent event);
}
