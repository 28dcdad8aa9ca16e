package torn.dynamic;

/**
 * A class, constructor or method called by name could not be found or called, or the call threw
 * the nested exception.
 */
public class DynamicInvocationException extends RuntimeException {
    public DynamicInvocationException(String message) {
        super(message);
    }

    public DynamicInvocationException(String message, Throwable nested) {
        super(message, nested);
    }

    /**
     * Returns the same as getCause: the exception thrown by the called code or the reflective
     * failure, or null when built with a message only.
     */
    public Throwable getNestedException() {
        return getCause();
    }
}
