/*
 * Checked exception that carries a message, an underlying cause, or both.
 */
package torn.editor.context;

public class StorageException extends Exception {

    public StorageException(String s) {
        super(s);
    }
    
    public StorageException(Throwable t) {
        super(t);
    }
    
    public StorageException(String s, Throwable t) {
        super(s, t);
    }
}
