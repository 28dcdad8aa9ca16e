package torn.editor.textblock;

/**
 * A block of lines of a TextBlockModel, from the start line (inclusive) to the end line
 * (exclusive), with properties such as its collapsed state.
 */
public interface TextBlock {
    public int getStartLine();

    public int getEndLine();

    public int getStartOffset();

    public int getEndOffset();

    /** @return the model holding the block, or null once it is removed */
    public TextBlockModel getModel();

    /** @return the index of the block in its model, or -1 once it is removed */
    public int getIndex();

    public Object getProperty(String key);

    public void putProperty(String key, Object value);
}
