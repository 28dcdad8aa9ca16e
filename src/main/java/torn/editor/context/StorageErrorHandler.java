package torn.editor.context;

/**
 * Told about content that could not be loaded while an EditContext reloads or revokes items.
 */
public interface StorageErrorHandler {
	/**
	 * The failure arrives as a StorageException together with the item's ID and content type.
	 */
	public void handleStorageError(Object itemID, String contentType, StorageException ex);
}
