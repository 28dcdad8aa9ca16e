package torn.editor.syntax.util;

/**
 * Moves from tag to tag in a SyntaxDocument.
 */
public abstract class TagWalker {

    /** @return the current tag, or null if the walker started outside a tag and has not moved */
    public abstract TagInfo current();

    /** @return false, keeping the current tag, if there is no next tag */
    public abstract boolean next();

    /** @return false, keeping the current tag, if there is no previous tag */
    public abstract boolean previous();
}
