package torn.util;

/**
 * Thrown to refuse a change, e.g. cancelling an edit.
 */
public class VetoException extends Exception {
    public VetoException() {
    }
}
