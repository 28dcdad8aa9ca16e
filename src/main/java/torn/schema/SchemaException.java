package torn.schema;

/**
 * An error of a schema or of one of its elements.
 */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying error as the cause.
     */
    public SchemaException(String message, Throwable cause) {
        super(message, cause);
    }
}
