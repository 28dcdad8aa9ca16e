/*
 * Tracks which items have unsaved edits for a set of registered editors, and keeps those edits
 * while editors switch between items. Every registered editor reports content changes to one
 * shared handler. That handler marks the edited item dirty for its content type and modified
 * overall. setEditedItem moves a dirty editor's content into a per-type cache, then shows the next
 * item from that cache or from loadContent. Save, revoke, reload and delete update the editors,
 * cache and modified list together, then fire events. Changes the context itself makes are
 * bracketed by mutatingEditor so they are not counted as edits.
 */
package torn.editor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.CollectionUtils;
import torn.util.ListenerList;

/**
	An <code>EditContext</code> simplifies editing. Several editors can be
	connected to a context. The editors display and modify content.
	If several editors registered to the same context
	edit the same item, the item's modified state is shared.
*/
public abstract class EditContext {
	
	/**
	 * One list holds both modification-state ChangeListeners and EditContextListeners, told apart
	 * by the class passed to add, remove and dispatchEvent.
	 */
	protected ListenerList listenerList = new ListenerList();
	
	/**
	 * Maps content type to a map of itemID to the edited content saved when an editor left that
	 * item.
	 */
	private final HashMap modifiedContentCache_byContentType = new HashMap(7);
		// This map does NOT include content for items currently edited
		// in a modified state. They are instead listed as "dirty".
	
	private final HashMap dirtyItemList_byContentType = new HashMap(7);
		// Keeps track of items whose editor content is not
		// synchronized with modifiedContentCache.
	
	private final ArrayList modifiedItems = new ArrayList();
	/**
	 * Kept in registration order; the revoke, reload, delete and getEditedContent loops walk it in
	 * that order.
	 */
	private final ArrayList registeredEditors = new ArrayList();
	
	
	
	// While this context itself changes an editor's content,
	// this attribute keeps track of that editor,
	// so that the resulting content change event is not
	// counted as a modification of the edited item.
	private Editor mutatingEditor = null;
	
	/**
	 * Added to every registered editor, so this handler alone turns user edits into dirty and
	 * modified state.
	 */
	private final ChangeListener editorContentChangeHandler =
		new ChangeListener() {
		
		public void stateChanged(ChangeEvent e) {
			Editor editor = (Editor)e.getSource();
			
			// For example, while setEditedItem calls editor.setContent, the editor's change event
			// arrives here and is dropped, so merely loading an item never marks it modified.
			if (editor == mutatingEditor) {
				// Change originated from this context
				return;
			}
			
			Object itemID = editor.getEditedItem();
			if (itemID == null) {
				throw new NullPointerException("Editor with itemID null");
			}
			
			// Mark the item as dirty; its content is moved to
			// modifiedContentCache when the editor switches item.
			String contentType = editor.getContentType();
			// Dirty lists are kept per content type, so the same itemID edited under two content
			// types is tracked separately in each.
			ArrayList dirtyList = getDirtyItemList(contentType);
			if (!dirtyList.contains(itemID)) {
				dirtyList.add(itemID);
			}
			
			// The modification-state event fires only on an item's first edit; ITEM_MODIFIED below
			// fires on every edit, including repeats.
			if (!modifiedItems.contains(itemID)) {
				modifiedItems.add(itemID);
				
				fireModificationStateChanged();
			}
			
			fireEditContextEvent(EditContextEvent.ITEM_MODIFIED, itemID);
		}
	};

	
	
	
	
	/**
	 * Creates the per-type map on first use and never removes it, so the clear methods always see
	 * every type used so far.
	 */
	private HashMap getModifiedContentCache(String contentType) {
		HashMap cache = (HashMap)modifiedContentCache_byContentType.get(contentType);
		if (cache == null) {
			cache = new HashMap(17);
			modifiedContentCache_byContentType.put(contentType, cache);
		}
		
		return cache;
	}
	
	
	/**
	 * Same lazy creation as getModifiedContentCache, for the list of items whose latest content
	 * exists only in an editor.
	 */
	private ArrayList getDirtyItemList(String contentType) {
		ArrayList itemList = (ArrayList)dirtyItemList_byContentType.get(contentType);
		if (itemList == null) {
			itemList = new ArrayList();
			dirtyItemList_byContentType.put(contentType, itemList);
		}
		
		return itemList;
	}
	
	
	/**
	 * Removes the item from every content type, because one itemID may have been edited under
	 * several of them.
	 */
	private void clearChangeData(Object itemID) {
		for (Iterator i = modifiedContentCache_byContentType.values().iterator(); i.hasNext(); ) {
			HashMap cache = (HashMap)i.next();
			cache.remove(itemID);
		}
			
		for (Iterator i = dirtyItemList_byContentType.values().iterator(); i.hasNext(); ) {
			ArrayList itemList = (ArrayList)i.next();
			itemList.remove(itemID);
		}
		
		modifiedItems.remove(itemID);
	}
	
	
	/**
	 * Empties the per-type maps and lists but keeps them registered under their content types.
	 */
	private void clearChangeData() {
		for (Iterator i = modifiedContentCache_byContentType.values().iterator(); i.hasNext(); ) {
			HashMap cache = (HashMap)i.next();
			cache.clear();
		}
			
		for (Iterator i = dirtyItemList_byContentType.values().iterator(); i.hasNext(); ) {
			ArrayList itemList = (ArrayList)i.next();
			itemList.clear();
		}
		
		modifiedItems.clear();
	}
	
	
	
	
	/**
	 * Duplicates are rejected so the handler is attached once and each edit yields a single
	 * ITEM_MODIFIED event.
	 */
	public synchronized void register(Editor editor) {
		if (registeredEditors.contains(editor)) {
			throw new IllegalArgumentException("Editor already " +
				"registered");
		}
		
		editor.addContentChangeListener(editorContentChangeHandler);
		registeredEditors.add(editor);
	}
	
	
	/**
	 * Unknown editors are ignored rather than rejected.
	 */
	public synchronized void unregister(Editor editor) {
		if (registeredEditors.contains(editor)) {
			editor.removeContentChangeListener(editorContentChangeHandler);
			registeredEditors.remove(editor);
		}
	}
	
	
	public synchronized Editor[] getRegisteredEditors() {
		return (Editor[])registeredEditors.toArray(
			new Editor[registeredEditors.size()]);
	}
	
	
	public synchronized boolean isRegistered(Editor editor) {
		return registeredEditors.contains(editor);
	}
	
	
	public synchronized Object[] getModifiedItemList() {
		return modifiedItems.toArray();
	}
	
	
	public synchronized boolean isItemModified(Object itemID) {
		return modifiedItems.contains(itemID);
	}
	
	
	public synchronized boolean isAnyItemModified() {
		return !modifiedItems.isEmpty();
	}
	
	
	/**
	 * Worked case: the editor shows dirty item "a" of type T and is switched to "b". The content
	 * of "a" goes into T's cache and "a" leaves the dirty list; "b" has no cache entry, so
	 * loadContent("b", T) supplies it. Switching back to "a" finds the cached edit and shows it
	 * again. An unregistered editor throws, and the same item is a no-op.
	 */
	public synchronized void setEditedItem(Editor editor, Object itemID) throws StorageException {
		if (!isRegistered(editor)) {
			throw new IllegalArgumentException("Editor is not registered : " +	editor);
		}
		
		Object oldItemID = editor.getEditedItem();
		if (eq(itemID, oldItemID)) {
			return;
		}
		
		// Store/Retrieve edited content
		// Remove editor's dirty flag on old itemID
		
		String contentType = editor.getContentType();
		ArrayList dirtyList = getDirtyItemList(contentType);
		HashMap cache = getModifiedContentCache(contentType);
		
		
		// Move previous itemID content to modifiedContentCache
		if (oldItemID != null && dirtyList.contains(oldItemID)) {
			cache.put(oldItemID, editor.getContent());
			dirtyList.remove(oldItemID);
		}
		
		
		if (itemID != null) {
			// Display content of item within this context
			Object content = cache.get(itemID);
			// A cached null cannot be told from a missing entry, so it also leads to loading from
			// storage.
			if (content == null) {
				// Not modified earlier within this context
				content = loadContent(itemID, contentType);
			}
			
			// mutatingEditor marks where the content change originates
			mutatingEditor = editor;
			editor.setContent(itemID, content);
			// Reset at once so that later edits by the user in this editor are counted again.
			mutatingEditor = null;
		} else {
			mutatingEditor = editor;
			editor.clearContent();
			mutatingEditor = null;
		}
	}
	
	
	/**
	 * Does what setEditedItem(editor, null) does, but without the early return for an unchanged
	 * item and without declaring StorageException, since nothing is loaded.
	 */
	public synchronized void clearEditedItem(Editor editor) {
		if (!isRegistered(editor)) {
			throw new IllegalArgumentException("Editor is not registered : " +	editor);
		}
		
		Object oldItemID = editor.getEditedItem();
		if (oldItemID != null) {
			// Remove editor's dirty flag on old itemID
			String contentType = editor.getContentType();
			ArrayList dirtyList = getDirtyItemList(contentType);
			HashMap cache = getModifiedContentCache(contentType);
			
			
			// Move previous itemID content to modifiedContentCache
			if (oldItemID != null && dirtyList.contains(oldItemID)) {
				cache.put(oldItemID, editor.getContent());
				dirtyList.remove(oldItemID);
			}
			
			mutatingEditor = editor;
			editor.clearContent();
			mutatingEditor = null;
		}
	}
	
	
	/**
	 * Always loads from storage, bypassing the cache, and passes storage failures to the handler
	 * instead of throwing. A failing editor therefore does not stop the loops in revokeChanges,
	 * revokeAllChanges, reload and reloadAll.
	 */
	private void setDefaultContent(Editor editor, StorageErrorHandler storageErrorHandler) {
		Object itemID = editor.getEditedItem();
		String contentType = editor.getContentType();
		try {
			Object content = loadContent(itemID, contentType);
			mutatingEditor = editor;
			editor.setContent(itemID, content);
			mutatingEditor = null;
		} catch (StorageException se) {
			storageErrorHandler.handleStorageError(itemID, contentType, se);
		}
	}
	
	
	/**
		Reloads all affected editors with default content.
		Clears all change data related to itemID.
	*/
	public synchronized void revokeChanges(Object itemID, StorageErrorHandler storageErrorHandler) {
		if (itemID == null) {
			throw new IllegalArgumentException();
		}
		
		// Unmodified items are left alone: no editor is reloaded and no event fires.
		if (modifiedItems.contains(itemID)) {
			for (int i=0, n=registeredEditors.size(); i<n; i++) {
				Editor editor = (Editor)registeredEditors.get(i);
				if (itemID.equals(editor.getEditedItem())) {
					setDefaultContent(editor, storageErrorHandler);
				}
			}
			
			// Cleared after the editors are reloaded; their setContent events were suppressed, so
			// nothing is marked dirty again in between.
			clearChangeData(itemID);
			
			fireEditContextEvent(EditContextEvent.CHANGES_REVOKED, itemID);
			fireModificationStateChanged();
		}
	}
	
	
	public synchronized void revokeAllChanges(StorageErrorHandler storageErrorHandler) {
		if (!modifiedItems.isEmpty()) {
			// Taken as an array so the editor loop checks against a fixed set of IDs.
			Object[] modItems = modifiedItems.toArray();
			for (int i=0, n=registeredEditors.size(); i<n; i++) {
				Editor editor = (Editor)registeredEditors.get(i);
				if (CollectionUtils.contains(modItems, editor.getEditedItem())) {
					setDefaultContent(editor, storageErrorHandler);
				}
			}
			clearChangeData();
			
			fireEditContextEvent(EditContextEvent.ALL_CHANGES_REVOKED);
			fireModificationStateChanged();
		}
	}
	
	
	/**
	 * storeContent receives only IDs; the content for them can be read with getEditedContent. If
	 * storeContent throws, the change data stays intact and no event fires, so a later save can be
	 * retried.
	 */
	public synchronized void saveChanges(Object itemID) throws StorageException {
		if (itemID == null) {
			throw new IllegalArgumentException();
		}
		
		if (modifiedItems.contains(itemID)) {
			storeContent(new Object[] {itemID});
			clearChangeData(itemID);
			
			fireEditContextEvent(EditContextEvent.CHANGES_SAVED, itemID);
			fireModificationStateChanged();
		}
	}
	
	
	public synchronized void saveAllChanges() throws StorageException {
		if (!modifiedItems.isEmpty()) {
			storeContent(modifiedItems.toArray());
			clearChangeData();
			
			fireEditContextEvent(EditContextEvent.ALL_CHANGES_SAVED);
			fireModificationStateChanged();
		}
	}
	
	
	/**
	 * Asks an editor first, because a dirty item's latest content lives only in the editor showing
	 * it. Otherwise it returns the cached edit, or null when the item is neither open nor modified
	 * for this type.
	 */
	public synchronized Object getEditedContent(Object itemID, String contentType) {
		if (itemID == null || contentType == null) {
			throw new IllegalArgumentException();
		}
		
		for (int i=0, n=registeredEditors.size(); i<n; i++) {
			Editor editor = (Editor)registeredEditors.get(i);
			if (itemID.equals(editor.getEditedItem()) &&
				contentType.equals(editor.getContentType()))
			{
				return editor.getContent();
			}
		}
		
		HashMap cache = getModifiedContentCache(contentType);
		return cache.get(itemID);
	}
	
	
	public synchronized void reload(Object itemID, StorageErrorHandler storageErrorHandler) {
		if (itemID == null) {
			throw new IllegalArgumentException();
		}
		
		// Modified items are skipped so that reloading never overwrites unsaved edits; the
		// ITEM_RELOADED event is fired in both cases.
		if (!modifiedItems.contains(itemID)) {
			for (int i=0, n=registeredEditors.size(); i<n; i++) {
				Editor editor = (Editor)registeredEditors.get(i);
				if (itemID.equals(editor.getEditedItem())) {
					setDefaultContent(editor, storageErrorHandler);
				}
			}
		}
		
		fireEditContextEvent(EditContextEvent.ITEM_RELOADED, itemID);
	}
	
	
	public synchronized void reloadAll(StorageErrorHandler storageErrorHandler) {
		Object[] modItems = modifiedItems.toArray();
		for (int i=0, n=registeredEditors.size(); i<n; i++) {
			Editor editor = (Editor)registeredEditors.get(i);
			// Skips empty editors and editors showing a modified item, so only unchanged content
			// is refreshed.
			if (editor.getEditedItem() != null && !CollectionUtils.contains(modItems, editor.getEditedItem())) {
				setDefaultContent(editor, storageErrorHandler);
			}
		}
		
		fireEditContextEvent(EditContextEvent.ALL_ITEMS_RELOADED);
	}
	
	
	/**
	 * Drops any unsaved edits for the item, then empties each editor showing it. No
	 * modification-state event is fired here, only ITEM_DELETED.
	 */
	protected synchronized void notifyItemDeleted(Object itemID) {
		if (itemID == null) {
			throw new IllegalArgumentException();
		}
		
		// Clear itemID from modified content cache
		// Clear itemID from modified list
		// Remove itemID as editor content in all editors
		// Fire event

		clearChangeData(itemID);
		
		for (int i=0, n=registeredEditors.size(); i<n; i++) {
			Editor editor = (Editor)registeredEditors.get(i);
			if (itemID.equals(editor.getEditedItem())) {
				mutatingEditor = editor;
				editor.clearContent();
				mutatingEditor = null;
			}
		}
		
		fireEditContextEvent(EditContextEvent.ITEM_DELETED, itemID);
	}
	
	
	
	
	/**
	 * Subclasses return the stored content of an item for a content type; used whenever no cached
	 * edit exists.
	 */
	protected abstract Object loadContent(Object itemID, String contentType) throws StorageException;
	
	/**
	 * Subclasses persist the given items; called by saveChanges with one ID and by saveAllChanges
	 * with all modified IDs.
	 */
	protected abstract void storeContent(Object[] itemIDs) throws StorageException;
	
	
	
	public void addModificationStateListener(ChangeListener l) {
		listenerList.add(l, ChangeListener.class);
	}
	
	public void removeModificationStateListener(ChangeListener l) {
		listenerList.remove(l, ChangeListener.class);
	}
	
	public void addEditContextListener(EditContextListener l) {
		listenerList.add(l, EditContextListener.class);
	}
	
	public void removeEditContextListener(EditContextListener l) {
		listenerList.remove(l, EditContextListener.class);
	}
	
	
	
	
	/**
	 * Listeners get only the context as source and must query isAnyItemModified or
	 * getModifiedItemList for the new state.
	 */
	protected void fireModificationStateChanged() {
		listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, ChangeListener.class, new ChangeEvent(this));
	}
	
	
	/**
	 * Events for "all items" actions carry a null item.
	 */
	protected void fireEditContextEvent(int type) {
		fireEditContextEvent(type, null);
	}
	
	protected void fireEditContextEvent(int type, Object itemID) {
		listenerList.dispatchEvent(EditContextEvent.DISPATCHER, EditContextListener.class, new EditContextEvent(this, type, itemID));
	}
	
	
	/**
	 * Null-safe equality; with it setEditedItem(editor, null) on an editor already showing nothing
	 * returns at once.
	 */
	private static boolean eq(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
