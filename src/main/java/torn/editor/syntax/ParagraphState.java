package torn.editor.syntax;

/**
 * The state a tokenizer is in at the end of a line, handed to it for the next line. A line is
 * retokenized until it ends in a state equal to the one it ended in before, so implementations
 * define equals.
 */
public interface ParagraphState {
    /** Resets the state to the one at the start of a document. */
    public void clear();
}
