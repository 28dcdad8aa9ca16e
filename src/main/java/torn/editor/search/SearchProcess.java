package torn.editor.search;

import javax.swing.event.DocumentEvent;

/**
 * A search running over a document; each call of next() finds the following match.
 */
public abstract class SearchProcess {

    public abstract void next();

    public abstract void setSearchPosition(int position);

    /** Keeps the search position in step with text inserted into the document. */
    public abstract void notifyTextAdded(DocumentEvent event);

    /** Keeps the search position in step with text removed from the document. */
    public abstract void notifyTextRemoved(DocumentEvent event);
}
