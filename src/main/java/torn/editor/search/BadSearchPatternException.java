package torn.editor.search;

/**
 * An exception that signals that the specified search pattern cannot
 * be accepted.
 */
public class BadSearchPatternException extends Exception {

    /**
     * Constructs a new exception with <code>null</code> as its detail message.
     */
    public BadSearchPatternException() {
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message the detail message
     */
    public BadSearchPatternException(String message) {
        // The message is passed to the superclass unchanged, so a null message behaves the same as
        // the no-argument constructor.
        super(message);
    }
}
