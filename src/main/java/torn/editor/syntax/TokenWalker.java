package torn.editor.syntax;

/**
 * A token of a SyntaxDocument that can move to the next and previous token, across lines.
 */
public abstract class TokenWalker extends TokenInfo {

    /** @return false, staying on the last token, at the end of the document */
    public abstract boolean next();

    /** @return false, staying on the first token, at the start of the document */
    public abstract boolean previous();
}
