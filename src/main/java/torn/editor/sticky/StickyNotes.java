package torn.editor.sticky;

import javax.swing.text.Document;

/**
 * The sticky notes attached to documents.
 */
public interface StickyNotes {
	/**
	 * @return the notes of the document, or null if it has none
	 */
	public StickyNote[] getAll(Document document);

	public void setAll(Document document, StickyNote[] stickyNotes);

	public void add(Document document, StickyNote stickyNote);

	public void remove(Document document, StickyNote stickyNote);

	public boolean contains(Document document, StickyNote stickyNote);

	public void addStickyNotesListener(StickyNotesListener listener);

	public void removeStickyNotesListener(StickyNotesListener listener);
}
