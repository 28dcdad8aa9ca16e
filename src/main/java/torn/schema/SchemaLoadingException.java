package torn.schema;

/**
 * A stored schema could not be read back.
 */
public class SchemaLoadingException extends Exception {

    /**
     * Extends Exception, not SchemaException, so a catch of either never catches the other.
     */
    public SchemaLoadingException(String message) {
        super(message);
    }

    public SchemaLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
