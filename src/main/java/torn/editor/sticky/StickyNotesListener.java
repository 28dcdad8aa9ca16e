package torn.editor.sticky;

import java.util.EventListener;

/**
 * Notified of changes to the sticky notes of a document.
 */
public interface StickyNotesListener extends EventListener {
	public void stickyNoteAdded(StickyNotesEvent e);

	public void stickyNoteRemoved(StickyNotesEvent e);

	public void contentChanged(StickyNotesEvent e);
}
