package torn.editor.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.CollectionUtils;
import torn.util.ListenerList;

/**
 *	Tracks modified content of items edited by registered editors, per content type.
 *
 *	At moment, all concurrency control is reduced to the ultra-conservative synchronization 
 *		on the context itself.
 */
public abstract class EditContext
	{
	/** 
	 *	Listens to all content changes in all registered editors
	 */	
	private final ChangeListener editorContentChangeHandler = 
		new ChangeListener()
			{
			public void stateChanged(ChangeEvent e)
				{
				Editor source = (Editor)e.getSource();
				// Changes made by setContent or clearContent from this context are not user edits
				// and must not mark the item dirty.
				if (source == mutatingEditor)
					{
					// Editor's content is being changed from inside EditContext
					return;
					}
				Object itemID = source.getEditedItem();
				// A content change from an editor with no item is treated as a programming error.
				if (itemID == null) throw new NullPointerException("Editor with itemID null");
				String contentType = source.getContentType();
				// Dirty means the editor holds changes not yet copied into the content cache;
				// modified means not yet saved.
				ArrayList<Object> dirtyItems = getDirtyItemList(contentType);
				if (!dirtyItems.contains(itemID))
					{
					dirtyItems.add(itemID);
					}
				if (!modifiedItems.contains(itemID))
					{
					modifiedItems.add(itemID);
					// Fired only on the first change of an item, not on every keystroke.
					fireModificationStateChanged();
					}
				// content changed
				fireEditContextEvent(EditContextEvent.ITEM_MODIFIED, itemID);
				}
			};
	/** 
	 *	All non-saved modified content is stored here.
	 */
	private final HashMap<String,HashMap<Object,Object>> modifiedContentCacheByContentType = 
		new HashMap<String,HashMap<Object,Object>>(7);
	/** 
	 *	Items of a given contentType whose current editor content is modified but not yet
	 *		stored in modifiedContentCache. 
	 */
	private final HashMap<String,ArrayList<Object>> dirtyItemListByContentType =
		new HashMap<String,ArrayList<Object>>(7);
	
	/** 
	 *	All modified, not saved items
	 */
	private final ArrayList<Object> modifiedItems = new ArrayList<Object>();

	/**
	 *	A list of registered editors
	 */
	private final ArrayList<Editor> registeredEditors = new ArrayList<Editor>();

	/**
	 * Shared by ChangeListener and EditContextListener registrations, keyed by listener class.
	 */
	protected ListenerList listenerList = new ListenerList();

	/**
	 *	The editor whose content is currently being changed by this context; its change
	 *		events are ignored.
	 */
	private Editor mutatingEditor = null;

	/** 
	 *	@return a cache of modified content for the given contentType
	 */
	private HashMap<Object,Object> getModifiedContentCache(String contentType)
		{
		HashMap<Object,Object> cache = modifiedContentCacheByContentType.get(contentType);
		if (cache == null)
			{
			cache = new HashMap<Object,Object>(17);
			modifiedContentCacheByContentType.put(contentType, cache);
			}
		return cache;
		}
	/** 
	 *	@return a dirty item list for the given contentType
	 */
	private ArrayList<Object> getDirtyItemList(String contentType)
		{
		ArrayList<Object> list = dirtyItemListByContentType.get(contentType);
		if (list == null)
			{
			list = new ArrayList<Object>();
			dirtyItemListByContentType.put(contentType, list);
			}
		return list;
		}
	/**
	 *	Used in revokeChanges, saveChanges and notifyItemDeleted
	 */
	private void clearChangeData(Object itemID)
		{
		// The item is removed from every content type, since the caller does not say which types
		// it has.
		for (HashMap<Object,Object> contentCache : modifiedContentCacheByContentType.values())
			{
			contentCache.remove(itemID);
			}
		for (ArrayList<Object> list : dirtyItemListByContentType.values())
			{
			list.remove(itemID);
			}
		modifiedItems.remove(itemID);
		}
	/**
	 *	Used in revokeAllChanges and saveAllChanges
	 */
	private void clearChangeData()
		{
		for (HashMap<Object,Object> contentCache : modifiedContentCacheByContentType.values())
			{
			contentCache.clear();
			}
		for (ArrayList<Object> list : dirtyItemListByContentType.values())
			{
			list.clear();
			}
		modifiedItems.clear();
		}
		
	/**
	 *	Registers the editor and starts tracking its content changes.
	 *	@throws IllegalArgumentException if the editor is already registered
	 */
	public synchronized void register(Editor editor)
		{
		if (registeredEditors.contains(editor))
			throw new IllegalArgumentException("Editor already registered");
		// Listener is added before the editor is listed; duplicate registration is rejected first
		// so the listener is never added twice.
		editor.addContentChangeListener(editorContentChangeHandler);
		registeredEditors.add(editor);
		}
	/**
	 *	Stops tracking the editor, if registered
	 */
	public synchronized void unRegister(Editor editor)
		{
		if (registeredEditors.contains(editor))
			{
			Object oldItemID = editor.getEditedItem();
			if (oldItemID != null)
				{
				String contentType = editor.getContentType();
				ArrayList<Object> dirtyItemList = getDirtyItemList(contentType);
				// save the content unless clean
				if (dirtyItemList.contains(oldItemID))
					{
					getModifiedContentCache(contentType).put(oldItemID, editor.getContent());
					dirtyItemList.remove(oldItemID);
					}
				}
			editor.removeContentChangeListener(editorContentChangeHandler);
			registeredEditors.remove(editor);
			}
		}
	public synchronized Editor[] getRegisteredEditors()
		{
		return registeredEditors.toArray(new Editor[registeredEditors.size()]);
		}
	/**
	 *	@return true if the argument is registered
	 */
	public synchronized boolean isRegistered(Editor editor)
		{
		return registeredEditors.contains(editor);
		}
	/**
	 *	@return an array of ALL modified non saved items
	 */
	public synchronized Object[] getModifiedItemList()
		{
		return modifiedItems.toArray();
		}
	/**
	 *	@return true, if itemID is modified but not saved
	 */
	public synchronized boolean isItemModified(Object itemID)
		{
		return (modifiedItems.contains(itemID));
		}
	/**
	 *	@return true if there is some item that is modified and not saved
	 */
	public synchronized boolean isAnyItemModified()
		{
		return (!modifiedItems.isEmpty());
		}
	/**
	 *	@param editor a registered editor
	 *	@param newItemID object key to be edited (null -> clears the editor)
	 */
	public synchronized void setEditedItem(Editor editor, Object newItemID) throws StorageException
		{
		if (!isRegistered(editor))
			throw new IllegalArgumentException("Editor is not registered : " + editor);
		Object oldItemID = editor.getEditedItem();
		// Setting the same item again keeps the editor content untouched, including unsaved edits.
		if (!eq(newItemID,oldItemID))
			{
			String contentType = editor.getContentType();
			ArrayList dirtyItemList = getDirtyItemList(contentType);
			HashMap<Object,Object> modifiedContentCache = getModifiedContentCache(contentType);
			// save the content unless clean
			if (oldItemID != null)
				{
				if (dirtyItemList.contains(oldItemID))
					{
					// k = oldKey, c = dirtyContent
					modifiedContentCache.put(oldItemID, editor.getContent());
					dirtyItemList.remove(oldItemID);
					}
				}
			if (newItemID != null)	
				{	
				Object newContent = modifiedContentCache.get(newItemID);
				// Cached unsaved content takes precedence over the stored one; a null cached value
				// also falls back to loading.
				if (newContent == null)
					{
					// load clean definition from store (may throw)
					 newContent = loadContent(newItemID, contentType);
					}
				// mutatingEditor is reset only on normal return; if setContent throws, that
				// editor's later change events stay ignored.
				this.mutatingEditor = editor;
				editor.setContent(newItemID, newContent);
				this.mutatingEditor = null;
				}
			else
				{
				this.mutatingEditor = editor;
				editor.clearContent();
				this.mutatingEditor = null;
				}
			}
		}
	/**
	 *	@param editor a registered editor
	 *	Keeps dirty content of the edited item in the cache and clears the editor.
	 */
	public synchronized void clearEditedItem(Editor editor)
		{
		if (!isRegistered(editor))
			throw new IllegalArgumentException("Editor is not registered : " + editor);
		Object oldItemID = editor.getEditedItem();
		if (oldItemID != null)
			{
			String contentType = editor.getContentType();
			ArrayList dirtyItemList = getDirtyItemList(contentType);
			HashMap<Object,Object> modifiedContentCache = getModifiedContentCache(contentType);
			// save the content unless clean
			if (dirtyItemList.contains(oldItemID))
				{
				// k = oldKey, c = dirtyContent
				modifiedContentCache.put(oldItemID, editor.getContent());
				dirtyItemList.remove(oldItemID);
				}
			this.mutatingEditor = editor;
			editor.clearContent();
			this.mutatingEditor = null;
			}
		}
	/**
	 *	Use loadContent as a loading strategy to achiave default content.
	 */
	private void setDefaultContent(Editor editor, StorageErrorHandler storageErrorHandler)
		{
		Object itemID = editor.getEditedItem();
		String contentType = editor.getContentType(); 
		try
			{
			// Called for an editor whose item may be null; loadContent then receives a null
			// itemID.
			Object newContent = loadContent(itemID, contentType); // may throw
			this.mutatingEditor = editor;
			editor.setContent(itemID, newContent);
			this.mutatingEditor = null;
			}
		catch (StorageException se)
			{
			// Load errors go to the handler instead of propagating, so the loop over other editors
			// continues.
			storageErrorHandler.handleStorageError(itemID, contentType, se);
			} 
		}
	/**
	 *	This will clear out all changes made to the item identified by itemID.
	 *	Registered editors editing itemID are reloaded with the stored content
	 *		and modified data for itemID is removed.
	 *	@param itemID
	 *	@param storageErrorHandler error notification of destination
	 */
	public synchronized void revokeChanges(Object itemID, StorageErrorHandler storageErrorHandler)
		{
		if (itemID == null) throw new IllegalArgumentException();
		if (modifiedItems.contains(itemID))
			{
			for (Editor editor : registeredEditors)
				{
				if (itemID.equals(editor.getEditedItem()))
					{
					setDefaultContent(editor, storageErrorHandler);
					}
				}
			// Clears data after reloading editors, so change events from reloading cannot re-mark
			// the item.
			clearChangeData(itemID);
			// changes revoked
			fireEditContextEvent(EditContextEvent.CHANGES_REVOKED, itemID);
			fireModificationStateChanged();
			}
		}
	/**
	 *	as above, but will deal with all items modified
	 */
	public synchronized void revokeAllChanges(StorageErrorHandler storageErrorHandler)
		{
		if (!modifiedItems.isEmpty())
			{
			// Snapshot used because clearChangeData empties the list after the editors are
			// reloaded.
			Object[] modifiedItems = this.modifiedItems.toArray();
			for (Editor editor : registeredEditors)
				{
				if (CollectionUtils.contains(modifiedItems, editor.getEditedItem()))
					{
					setDefaultContent(editor, storageErrorHandler);
					}
				}
			clearChangeData();
			// all changes revoked
			fireEditContextEvent(EditContextEvent.ALL_CHANGES_REVOKED);
			fireModificationStateChanged();
			}
		}
	/**
	 *	This will store the changed item.
	 */
	public synchronized void saveChanges(Object itemID) throws StorageException
		{
		if (itemID == null) throw new IllegalArgumentException();
		if (modifiedItems.contains(itemID))
			{
			// If storeContent throws, the change data stays and no events are fired.
			storeContent(new Object[] { itemID });
			clearChangeData(itemID);
			// changes saved
			fireEditContextEvent(EditContextEvent.CHANGES_SAVED, itemID);
			fireModificationStateChanged();
			}
		}
	/**
	 *	As above, for all modified items
	 */
	public synchronized void saveAllChanges() throws StorageException
		{
		if (!modifiedItems.isEmpty())
			{
			storeContent(modifiedItems.toArray());
			clearChangeData();
			// all changes saved
			fireEditContextEvent(EditContextEvent.ALL_CHANGES_SAVED);
			fireModificationStateChanged();
			}
		}
	/**
	 *	This will return edited content for a given itemID
	 *	@return either current content of an editor if itemID is edited or
	 *		modified but not saved content of itemID belonging to contentType
	 */
	public synchronized Object getEditedContent(Object itemID, String contentType)
		{
		if (itemID == null || contentType == null)
			throw new IllegalArgumentException();
		for (Editor editor : registeredEditors)
			{
			// Editor content is preferred to the cache because it may hold newer, not yet cached
			// edits.
			if (itemID.equals(editor.getEditedItem()) && contentType.equals(editor.getContentType()))
				{
				return editor.getContent();
				}
			}
		return getModifiedContentCache(contentType).get(itemID);
		}
	/**
	 *	@return an object type id (if the item is being edited) or null otherwise
	 */
	public synchronized Long getEditedType(Object itemID)
		{
		if (itemID == null) throw new IllegalArgumentException();
		for (Editor editor : registeredEditors)
			{
			if (itemID.equals(editor.getEditedItem()))
				{
				return editor.getObjectType();
				}
			}
		return null; // the object is currently not being edited
		}
	/**
	 *	@return an object type content id (if the item is being edited) or null otherwise
	 */
	public synchronized Long getEditedContentType(Object itemID)
		{
		if (itemID == null) throw new IllegalArgumentException();
		for (Editor editor : registeredEditors)
			{
			if (itemID.equals(editor.getEditedItem()))
				{
				return editor.getObjectContentType();
				}
			}
		return null; // the object is currently not being edited
		}
	/**
	 *	Unless modified, the item is reloaded from the store into the registered editors
	 *		editing it. Storage errors are passed to storageErrorHandler.
	 */
	public synchronized void reload(Object itemID, StorageErrorHandler storageErrorHandler)
		{
		if (itemID == null) throw new IllegalArgumentException();
		// Modified items are not reloaded, but ITEM_RELOADED is fired either way.
		if (!modifiedItems.contains(itemID))
			{
			for (Editor editor : registeredEditors)
				{
				if (itemID.equals(editor.getEditedItem()))
					{
					setDefaultContent(editor, storageErrorHandler);
					}
				}
			}
		// item reloaded
		fireEditContextEvent(EditContextEvent.ITEM_RELOADED, itemID);
		}
	/**
	 *	As above, but reloads all edited items that are not modified.
	 */
	public synchronized void reloadAll(StorageErrorHandler storageErrorHandler)
		{
		Object[] modifiedItems = this.modifiedItems.toArray();
		for (Editor editor : registeredEditors)
			{
			Object itemID = editor.getEditedItem();
			if (itemID != null && !CollectionUtils.contains(modifiedItems, editor.getEditedItem()))
				{
				setDefaultContent(editor, storageErrorHandler);
				}
			}
		// all items reloaded
		fireEditContextEvent(EditContextEvent.ALL_ITEMS_RELOADED);
		}
	/**
	 *	Can be used after a deletion.
	 *	Will clear up any pending item data, but will not save previous changes
	 *		and will not remove the item from the store.
	 */
	protected synchronized void notifyItemDeleted(Object itemID)
		{
		if (itemID == null) throw new IllegalArgumentException();
		// Cleared before editors are emptied; no modification-state event is fired here.
		clearChangeData(itemID); // removes any pending modified data for this item
		for (Editor editor : registeredEditors)
			{
			if (itemID.equals(editor.getEditedItem()))
				{
				this.mutatingEditor = editor;
				editor.clearContent();
				this.mutatingEditor = null;
				}
			}
		// item deleted
		fireEditContextEvent(EditContextEvent.ITEM_DELETED, itemID);
		}

	
	/**
	 *	Return clean stored content of the given content type
	 *	@param itemID the primary key value
	 *	@param contentType content type to be loaded
	 */
	protected abstract Object loadContent(Object itemID, String contentType) throws StorageException;


	/**
	 *	Store modified content into a content store
	 *	@param itemIDs primary key values identifying modified contents
	 */
	protected abstract void storeContent(Object[] itemIDs) throws StorageException;


	/**
	 *	This can be used for ui components to refresh their title bar etc.
	 */
	public void addModificationStateListener(ChangeListener l)
		{
		listenerList.add(l, ChangeListener.class);
		}
	public void removeModificationStateListener(ChangeListener l)
		{
		listenerList.remove(l, ChangeListener.class);
		}
	/**
	 *	This can be used for more detailed change tracking
	 */
	public void addEditContextListener(EditContextListener l)
		{
		listenerList.add(l, EditContextListener.class);
		}
	public void removeEditContextListener(EditContextListener l)
		{
		listenerList.remove(l, EditContextListener.class);
		}
	/**
	 *	Coarse grained (used for modification state)
	 */
	protected void fireModificationStateChanged()
		{
		listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher,
			ChangeListener.class, new ChangeEvent(this));
		}
	/**
	 *	Fine grained, without an item
	 */
	protected void fireEditContextEvent(int type)
		{
		fireEditContextEvent(type, null);
		}
	/**
	 *	Fine grained
	 */
	protected void fireEditContextEvent(int type, Object itemID)
		{
		listenerList.dispatchEvent(EditContextEvent.DISPATCHER,
			EditContextListener.class, new EditContextEvent(this,type,itemID));
		}
	/**
	 *	@return whether or not objects are equal including null values
	 */
	private static boolean eq(Object a, Object b)
		{
		// Null equals only null; otherwise uses a's equals.
		return (a == null ? b == null : a.equals(b));
		}
	}
