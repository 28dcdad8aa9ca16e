package solvitix.editor.features.semantic;

/**
 * <code>HighlightingChangeListener</code> interface
 * provides an interface for being notified when
 * the semantic highlighting changes.
 */
public interface HighlightingChangeListener {

    /**
     * Called after the semantic highlighting level drops below SEMANTIC.
     */
    public abstract void highlightingChanged();

}
