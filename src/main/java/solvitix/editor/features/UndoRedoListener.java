package solvitix.editor.features;

/**
 * This is listener to undo/redo operation.
 */

public interface UndoRedoListener {

	/**
	 * Called when undo operation was performed.
	 */
	public void undo();

	/**
	 * Called when redo operation was performed.
	 */
	public void redo();

}
