/*
 * Remembers caret, selection and scroll position for each content shown in one text component and
 * restores them when that content returns. On every change of the "content" client property, the
 * state of the outgoing content is stored under its id. Restoration is deferred with invokeLater
 * so it runs after the new content is in place. Content with no saved state starts with the caret
 * and selection at 0.
 */
package solvitix.editor.features;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class MultipleContentSupportFeature
{
	static final class EditorState
	{
		final int caretPosition;
		final int selectionStart;
		final int selectionEnd;
		final Rectangle visibleArea;

		EditorState(JTextComponent textComponent)
		{
			this.caretPosition = textComponent.getCaretPosition();
			this.selectionStart = textComponent.getSelectionStart();
			this.selectionEnd = textComponent.getSelectionEnd();
			this.visibleArea = textComponent.getVisibleRect();
		}

		public void reset(JTextComponent textComponent)
		{
			// The caret is clamped to the current length, e.g. a saved 500 in a 300-character
			// document becomes 300; selection offsets are not clamped.
			textComponent.setCaretPosition(Math.min(this.caretPosition, textComponent.getDocument().getLength()));
			if (selectionEnd >= selectionStart)
			{	
				textComponent.setSelectionStart(this.selectionStart);
				textComponent.setSelectionEnd(this.selectionEnd);
			}
			textComponent.select(selectionStart,selectionEnd);
			// The selection highlight is forced visible only when it is non-empty, e.g. 10 to 25.
			if (selectionEnd > selectionStart)
			{
				textComponent.getCaret().setSelectionVisible(true);
			}
			textComponent.scrollRectToVisible(this.visibleArea);
		}
		
		static void clearState(JTextComponent textComponent)
		{
			textComponent.setCaretPosition(0);
			textComponent.select(0, 0);
		}
	}
	
	public static void install(final JTextComponent textComponent)
	{
		// Saves the editor state of the outgoing content and restores the state of the incoming one
		class DocumentChangeHandler implements PropertyChangeListener, Runnable
		{
			/**
			 * Keys are held weakly, so a state entry can vanish once its content id is no longer
			 * referenced elsewhere.
			 */
			final WeakHashMap stateCache = new WeakHashMap();
			Object contentID;
			
			public void propertyChange(PropertyChangeEvent e)
			{
				// contentID still names the outgoing content here, because it is only updated
				// later in run.
				if(contentID != null)
					stateCache.put(contentID, new EditorState(textComponent));
				SwingUtilities.invokeLater(this);
			}
			
			public void run()
			{
				// Runs after the event, so the property already holds the incoming content's id.
				contentID = textComponent.getClientProperty("content");
				if(contentID != null)
				{
					EditorState editorState = (EditorState)stateCache.get(contentID);
					if(editorState != null)
						editorState.reset(textComponent);
					else
						EditorState.clearState(textComponent);
				}				
			}
		}
		DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();
		textComponent.addPropertyChangeListener("content", documentChangeHandler);
	}
}
