/*
 * Stores the sticky notes of each document in a weak map, so a document's notes drop out once
 * nothing else references the document. Changes are reported to StickyNotesListeners through
 * StickyNotesEvent.DISPATCHER: setAll fires a content-changed event, and add and remove fire
 * single-note events. A document never keeps an empty list, so getAll returns null rather than an
 * empty array when a document has no notes.
 */
package torn.editor.sticky;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.swing.text.Document;

import torn.util.ListenerList;

@SuppressWarnings("unchecked")
public class DefaultStickyNotes implements StickyNotes {
	
	/**
	 * Stores documents as keys and values of type ArrayList (of type StickyNote). 
	 * Removes keys automatically upon garbage collection.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private final WeakHashMap stickyNotesForDocument = new WeakHashMap(37); 
	
	protected ListenerList listenerList = new ListenerList();

	public DefaultStickyNotes() {
	}

	@Override
	public StickyNote[] getAll( Document document ) {
		if( document == null )
			throw new IllegalArgumentException();
		// The returned array is new, so changing it does not change the stored list, but the notes
		// in it are shared.
		ArrayList stickyNotes = (ArrayList)stickyNotesForDocument.get(document);
		if( stickyNotes != null )
			return (StickyNote[]) stickyNotes.toArray( new StickyNote[stickyNotes.size()] );
		else
			return null;
	}

	@Override
	public void setAll( Document document, StickyNote[] stickyNotes ) {
		if( document == null ) 
			throw new IllegalArgumentException();
		
		// A null or empty array clears the document's notes. The event fires only if something was
		// stored; for example, setAll(doc, new StickyNote[0]) on a document with no notes fires
		// nothing.
		if( stickyNotes == null || stickyNotes.length==0 ) {
			if( stickyNotesForDocument.remove(document) != null )
				fireCollectionChanged(document);
		} else {
			// The notes are copied into a fresh ArrayList because Arrays.asList is fixed-size and
			// backed by the caller's array. Without the copy, a later add or remove would throw,
			// and changes the caller makes to its array would show up here. The event fires even
			// when the contents are unchanged.
			ArrayList list = new ArrayList(Arrays.asList(stickyNotes));			
			stickyNotesForDocument.put(document, list);
			fireCollectionChanged(document);			
		}
	}

	@Override
	public void add( Document document, StickyNote stickyNote ) {
		if( document == null || stickyNote == null )
			throw new IllegalArgumentException();

		ArrayList list = (ArrayList)stickyNotesForDocument.get(document);
		if( list == null){
			list = new ArrayList();
			stickyNotesForDocument.put(document, list);
		}
		// The newest note goes to index 0, so getAll lists the most recently added note first. The
		// same note can be added twice, and remove then takes out only its first occurrence.
		list.add(0, stickyNote);
		fireStickyNoteAdded(document, stickyNote);			
	}

	@Override
	public void remove( Document document, StickyNote stickyNote ) {
		if( document == null || stickyNote == null )
			throw new IllegalArgumentException();

		ArrayList list = (ArrayList)stickyNotesForDocument.get(document);
		if( list != null) {
			// Removing a note that is not stored changes nothing and fires no event.
			if( list.remove(stickyNote) ) {
				if( list.isEmpty() ) // Avoid holding on to empty lists
					stickyNotesForDocument.remove(document); 
				fireStickyNoteRemoved(document, stickyNote);
			}
		}		
	}

	@Override
	public boolean contains( Document document, StickyNote stickyNote ) {
		if( document == null || stickyNote == null )
			throw new IllegalArgumentException();

		ArrayList list = (ArrayList)stickyNotesForDocument.get(document);
		return list != null ? list.contains(stickyNote) : false;
	}

	@Override
	public void addStickyNotesListener(StickyNotesListener listener) {
		listenerList.add(listener);
	}

	@Override
	public void removeStickyNotesListener(StickyNotesListener listener) {
		listenerList.remove(listener);
	}

	protected void fireCollectionChanged( Document document ) {
		listenerList.dispatchEvent(StickyNotesEvent.DISPATCHER, new StickyNotesEvent(this, document));
	}

	protected void fireStickyNoteAdded( Document document, StickyNote note ) {
		listenerList.dispatchEvent(StickyNotesEvent.DISPATCHER, new StickyNotesEvent(this, document, StickyNotesEvent.STICKY_NOTE_ADDED, note));
	}

	protected void fireStickyNoteRemoved( Document document, StickyNote note ) {
		listenerList.dispatchEvent(StickyNotesEvent.DISPATCHER, new StickyNotesEvent(this, document, StickyNotesEvent.STICKY_NOTE_REMOVED, note));
	}
	

}
