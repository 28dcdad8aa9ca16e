package solvitix.editor.features;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Saves and restores the state of a text component (caret, selection and visible area) when the content shown
 * in it changes. This is useful to just let one JTextComponent represent different documents.
 */
public class MultipleContentSupportFeature implements PalioFeature
{
	/* 
	 * Inner class that holds the relevant information for the editor state.
	 */
	static final class EditorState
	{
		final int caretPosition;

		final int selectionStart;

		final int selectionEnd;

		final Rectangle visibleArea;

		/**
		 * Creates an instance of {@code this} with the state of the specified text component. 
		 * 
		 * @param textComponent		The text component.
		 */
		EditorState(final JTextComponent textComponent)
		{
			caretPosition = textComponent.getCaretPosition();
			selectionStart = textComponent.getSelectionStart();
			selectionEnd = textComponent.getSelectionEnd();
			visibleArea = textComponent.getVisibleRect();

			// An editor never shown reports an empty visible rect; the parent size is used so
			// restoring later still scrolls to a usable area.
			if (visibleArea.height == 0 || visibleArea.width == 0)
			{
				// Editor has not been shown yet
				visibleArea.width = textComponent.getParent().getWidth();
				visibleArea.height = textComponent.getParent().getHeight();
			}
		}

		/**
		 * Resets the editor state of the specified text component according to the current configuration of
		 * {@code this}.
		 * 
		 * @param textComponent		The text component.
		 */
		public void reset(final JTextComponent textComponent)
		{
			// Select the current caret position to ensure it is visible
			textComponent.setCaretPosition(Math.min(caretPosition, textComponent.getDocument().getLength()));

			// Restore selection, if any
			if (selectionEnd >= selectionStart)
			{
				textComponent.setSelectionStart(selectionStart);
				textComponent.setSelectionEnd(selectionEnd);
			}
			// Selection offsets are not clamped, so they are assumed to fit the current document.
			textComponent.select(selectionStart, selectionEnd);
			if (selectionEnd > selectionStart)
				textComponent.getCaret().setSelectionVisible(true);

			// Deferred so scrolling happens after layout has caught up with the new content.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					textComponent.scrollRectToVisible(visibleArea);
				}
			});
		}

		/**
		 * Resets the specified text component.
		 * 
		 * @param textComponent		The text component.
		 */
		static void clearState(final JTextComponent textComponent)
		{
			textComponent.setCaretPosition(0);
			textComponent.select(0, 0);
			textComponent.scrollRectToVisible(new Rectangle());
		}
	}

	/**
	 * Installs multiple content support to the specified text component. 
	 * 
	 * @param textComponent		The text comonent.
	 */
	public static void install(final JTextComponent textComponent)
	{
		final MultipleContentSupportDocumentChangeHandler documentChangeHandler = new MultipleContentSupportDocumentChangeHandler(
		        textComponent);
		textComponent.addPropertyChangeListener("content", documentChangeHandler);

		// Stored as a client property so other code can reach the handler to drop cached states.
		textComponent.putClientProperty("MultipleContetnSupportFeature", documentChangeHandler);
	}
}
