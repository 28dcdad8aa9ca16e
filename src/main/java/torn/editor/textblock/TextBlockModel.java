package torn.editor.textblock;

import javax.swing.text.Document;

/**
 * The text blocks of a document, ordered by their start line.
 */
public interface TextBlockModel {
    /**
     * Setting a new document replaces the one whose blocks this model describes.
     */
    public void setDocument(Document document);

    public int getBlockCount();

    /**
     * Indexes run from 0 to getBlockCount() - 1, in the order of the blocks' start lines.
     */
    public TextBlock getBlock(int index);

    /** @return the block that holds the line, or null */
    public TextBlock getBlockAtLine(int line);

    public void addTextBlockModelListener(TextBlockModelListener listener);

    public void removeTextBlockModelListener(TextBlockModelListener listener);
}
