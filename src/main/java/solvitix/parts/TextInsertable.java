package solvitix.parts;

import java.awt.Component;

/**
 * An editor that the part insertion actions write into.
 */
public interface TextInsertable {
	/** False while the editor takes no text, e.g. when read-only or without a document. */
	boolean canInsert();

	/**
	 * Meant to be called only while canInsert returns true.
	 */
	void insertText(String text);

	Component getPane();
}
