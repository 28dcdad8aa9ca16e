package torn.editor.sticky;

import java.util.EventObject;

import javax.swing.text.Document;

import torn.util.EventDispatcher;

/**
 * Describes a change to the notes of one document: a single note added or removed, or a bulk
 * change of content.
 */
public class StickyNotesEvent extends EventObject {

	public static final int STICKY_NOTE_ADDED = 0;
	public static final int STICKY_NOTE_REMOVED = 1;
	public static final int CONTENT_CHANGED = 2;

	/**The document attribute to which a sticky note is attached.*/
	private final Document document;

	/**The type of this event. One of <code>STICKY_NOTE_ADDED, STICKY_NOTE_REMOVED,</code> or <code>CONTENT_CHANGED</code>.*/
	private final int type;

	/**
	 * The sticky note that was added or removed. This field is <code>null</code> for
	 * <code>CONTENT_CHANGED</code>, and it can't be <code>null</code> for <code>STICKY_NOTE_ADDED</code>
	 * or <code>STICKY_NOTE_REMOVED</code>.
	 */
	private final StickyNote note;

	/**
	 * Maps the event type to a listener method; because the constructor checks the type, every
	 * event reaches exactly one method.
	 */
	public static final EventDispatcher DISPATCHER = new EventDispatcher() {
		public void dispatchEvent(Object listener, EventObject evt) {
			StickyNotesListener stickyNoteListener = (StickyNotesListener)listener;
			StickyNotesEvent stickyNotesEvent = (StickyNotesEvent)evt;
			switch( stickyNotesEvent.getType() ){
				case STICKY_NOTE_ADDED : stickyNoteListener.stickyNoteAdded(stickyNotesEvent); break;
				case STICKY_NOTE_REMOVED : stickyNoteListener.stickyNoteRemoved(stickyNotesEvent); break;
				case CONTENT_CHANGED : stickyNoteListener.contentChanged(stickyNotesEvent); break;
			}
		}
	};

	/**
	 * Constructs a new event to exchange news that some or all content of a collection of sticky notes was changed.
	 * Use this constructor when the internal structure of the collection changes massively, or if the client
	 * didn't care what of the collection changed.	 
	 */
	public StickyNotesEvent(StickyNotes stickyNotes, Document document) {
		this(stickyNotes, document, CONTENT_CHANGED, null);
	}

	/**
	 * Constructs a new event to exchange news that content of a collection of sticky notes was changed.
	 * Use this constructor, if a single sticky note was added or removed.	
	 */
	public StickyNotesEvent(StickyNotes stickyNotes, Document document, int type, StickyNote note) {
		super(stickyNotes);
		if( document == null )
			throw new IllegalArgumentException();
		// Allows only the three type constants, 0 to 2.
		if( type<0 || type>2)
			throw new IllegalArgumentException();
		// Requires a note for ADDED and REMOVED and a null note for CONTENT_CHANGED; any other
		// combination throws.
		if( (type==CONTENT_CHANGED) ^ (note==null) )
			throw new IllegalArgumentException();
		this.document = document;
		this.type = type;
		this.note = note;
	}

	/**
	 * @see StickyNotesEvent#STICKY_NOTE_ADDED
	 * @see StickyNotesEvent#STICKY_NOTE_REMOVED
	 * @see StickyNotesEvent#CONTENT_CHANGED
	 */
	public int getType() {
		return type;
	}

	/** Returns the document, on which a sticky note was attached, changed or detached. */
	public Document getDocument() {
		return document;
	}

	/**
	 * Returns the sticky note that was added or removed;
	 * or <code>null</code> if type of this event equals <code>CONTENT_CHANGED</code>. 
	 */
	public StickyNote getStickyNote() {
		return note;
	}

}
