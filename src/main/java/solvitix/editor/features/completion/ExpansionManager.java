package solvitix.editor.features.completion;

import javax.swing.text.Document;

/**
 * This is the required interface implemented by expansion managers, which are
 * responsible for giving one account of any documents in the course of
 * retrieving expansion information. It is used by the completion manager to
 * decide on the opportunities available for completion at a particular position
 * in the text.
 */
public interface ExpansionManager {
	/**
	 * Returns any expansion information about the given document at the given
	 * location.
	 */
	public ExpansionInfo getExpansionInfo(Document document, int offset);
}
