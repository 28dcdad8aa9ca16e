package torn.util;

/**
 * Thrown when entered or stored data is not valid.
 */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
