package torn.editor.completion;

import javax.swing.text.Document;

/**
 * Source of expansion opportunities for a caret position in a document.
 */
public interface ExpansionManager {
	

	/**
	 * Returns information about expansion opportunities available
	 * at a given position of a text document.
	 * The resulting object contains a description to display, and a list
	 * of expand opportunities to chose from.
	 * Can return null.
	 */
	public ExpansionInfo getExpansionInfo(Document doc, int caretPosition); 
}
