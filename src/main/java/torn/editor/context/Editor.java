package torn.editor.context;

import javax.swing.event.ChangeListener;

/**
 *	The Editor class represents programmer's content editing interface for a given itemID.
 */
public interface Editor
	{
	/**
	 * Returned by EditContext.getEditedType for the item being edited.
	 */
	public Long getObjectType();
	
	public Long getObjectContentType();
	
	/**
	 *	@return a content type which this editor handles
	 */
	public String getContentType();
	/**
	 *	@return itemID of the object being edited or null if currently no item is edited
	 */
	public Object getEditedItem();
	/**
	 *	@return a current content displayed in this editor
	 */
	public Object getContent();
	/**
	 *	Put contentObject into editor. Content can be of any arbitrary type, but must resolve
	 *		to the assigned contentType.
	 */
	public void setContent(Object itemID, Object contentObject);
	/**
	 *	Clear editor content from any significant data
	 */
	public void clearContent();
	/**
	 *	All content changes must be reported to the listeners added here.
	 */
	public void addContentChangeListener(ChangeListener l);
	/**
	 *	Removes a listener added by addContentChangeListener.
	 */
	public void removeContentChangeListener(ChangeListener l);	
	}
