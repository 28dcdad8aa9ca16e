package torn.editor.syntax;

import javax.swing.text.Segment;

/**
 * A token of a SyntaxDocument; offsets are document offsets, the end offset is exclusive.
 */
public abstract class TokenInfo {

    /** @return the style name the tokenizer gives the token type */
    public abstract String getTokenStyle();

    /**
     * This is the value the tokenizer maps to the name returned by getTokenStyle.
     */
    public abstract int getTokenType();

    public abstract int getTokenLength();

    public abstract int getTokenStartOffset();

    /**
     * This offset is exclusive: one past the token's last character.
     */
    public abstract int getTokenEndOffset();

    public abstract String getTokenText();

    /** Puts the token text into seg and returns it. */
    public abstract Segment getTokenText(Segment seg);
}
