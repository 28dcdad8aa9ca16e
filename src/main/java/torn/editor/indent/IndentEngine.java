package torn.editor.indent;

import javax.swing.text.Document;

/**
 * Indents the line started by Enter; used by IndentationManager.
 */
public abstract class IndentEngine {
    /**
     * Indents the new line at offset.
     * @return the new caret position
     */
    public abstract int indentNewLine(Document doc, int offset);
}
