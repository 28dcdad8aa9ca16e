/*
 * Keeps one text component's caret, selection and visible area per content object as the
 * component's content changes. MultipleContentSupportFeature.install registers it for the
 * component's "content" property. Each change first snapshots the state under the previous content
 * ID, synchronously. It then defers run() with invokeLater, which reads the new "content" client
 * property and either restores that content's cached state or resets the component.
 */
package solvitix.editor.features;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

@SuppressWarnings("nls")
public class MultipleContentSupportDocumentChangeHandler implements PropertyChangeListener, Runnable
{
	private final JTextComponent textComponent;

	MultipleContentSupportDocumentChangeHandler(final JTextComponent textComponent)
	{
		this.textComponent = textComponent;
	}

	/**
	 * Weak keys let a cached state be dropped once its content object is no longer referenced
	 * elsewhere.
	 */
	final WeakHashMap<Object, MultipleContentSupportFeature.EditorState> stateCache = new WeakHashMap<Object, MultipleContentSupportFeature.EditorState>();

	Object contentID;

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Save state for old document
		if (contentID != null)
		{
			stateCache.put(contentID, new MultipleContentSupportFeature.EditorState(textComponent));
		}

		// Restore state after the content has changed
		SwingUtilities.invokeLater(this);
	}

	/**
	 * contentID is updated only here, so during the next propertyChange it still names the content
	 * being left.
	 */
	public void run()
	{
		contentID = textComponent.getClientProperty("content");

		// Restore saved state if any
		if (contentID != null)
		{
			final MultipleContentSupportFeature.EditorState editorState = stateCache.get(contentID);
			if (editorState != null)
				editorState.reset(textComponent);
			else
				MultipleContentSupportFeature.EditorState.clearState(textComponent);
		}
	}

	public void removeCurrentContentId(final Object contentID)
	{
		stateCache.remove(contentID);
	}

	public void removeAllContentIds()
	{
		stateCache.clear();
	}
}
