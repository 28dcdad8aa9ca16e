/*
 * An event from an EditContext with a type code from 100 to 107 and an optional item. DISPATCHER
 * routes it to the matching EditContextListener method.
 */
package torn.editor.context;

import java.util.EventObject;

import torn.util.EventDispatcher;

public class EditContextEvent extends EventObject {
	public static final int ITEM_DELETED = 100;
	public static final int ITEM_MODIFIED = 101;
	public static final int CHANGES_SAVED = 102;
	public static final int ALL_CHANGES_SAVED = 103;
	public static final int CHANGES_REVOKED = 104;
	public static final int ALL_CHANGES_REVOKED = 105;
	public static final int ITEM_RELOADED = 106;
	public static final int ALL_ITEMS_RELOADED = 107;
	
	private final int type;
	private final Object itemID;
	
	public EditContextEvent(EditContext context, int type) {
		this(context, type, null);
	}
	
	public EditContextEvent(EditContext context, int type, Object itemID) {
		super(context);
		
		// The check relies on the eight type codes running consecutively from ITEM_DELETED to
		// ALL_ITEMS_RELOADED; a new code must extend that range.
		if (type < ITEM_DELETED || type > ALL_ITEMS_RELOADED) {
			throw new IllegalArgumentException();
		}
		
		this.type = type;
		this.itemID = itemID;
	}
	
	public int getType() {return type;}
	public Object getItem() {return itemID;}
	
	/**
	 * Passed to the listener list's dispatchEvent, which calls it for each registered
	 * EditContextListener. It maps each type code to one listener method.
	 */
	public static final EventDispatcher DISPATCHER = new EventDispatcher() {

		public void dispatchEvent(Object target, EventObject e) {
			EditContextListener recipient = (EditContextListener)target;
			EditContextEvent evt = (EditContextEvent)e;
			switch(evt.getType()) {
				case ITEM_DELETED:
					recipient.itemDeleted(evt);
					break;
				
				case ITEM_MODIFIED:
					recipient.itemModified(evt);
					break;
				
				case CHANGES_SAVED:
					recipient.changesSaved(evt);
					break;
				
				case ALL_CHANGES_SAVED:
					recipient.allChangesSaved(evt);
					break;
				
				case CHANGES_REVOKED:
					recipient.changesRevoked(evt);
					break;
				
				case ALL_CHANGES_REVOKED:
					recipient.allChangesRevoked(evt);
					break;
				
				case ITEM_RELOADED:
					recipient.itemReloaded(evt);
					break;
				
				case ALL_ITEMS_RELOADED:
					recipient.allItemsReloaded(evt);
					break;
				
				default:
					// Unreachable for events built by the constructor, since it rejects codes
					// outside the handled range.
					throw new IllegalStateException();
			}
		}
	};
}
