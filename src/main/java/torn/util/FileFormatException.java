package torn.util;

/**
 * Thrown when a file's content does not have the expected format.
 */
public class FileFormatException extends Exception {
    /**
     * Only a message is carried; no cause is set here.
     */
    public FileFormatException(String message) {
        super(message);
    }
}
