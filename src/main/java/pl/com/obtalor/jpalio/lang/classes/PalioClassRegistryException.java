/*
 * Checked exception used by registry and class-info lookups; each constructor hands its message,
 * its cause, or both to Exception.
 */
package pl.com.obtalor.jpalio.lang.classes;

/**
 * Exception dispatched in palio class registry context.
 */
public class PalioClassRegistryException extends Exception {
    public PalioClassRegistryException(String message) {
        super(message);
    }

    public PalioClassRegistryException(String message, Throwable cause) {
        super(message, cause);
    }

    public PalioClassRegistryException(Throwable cause) {
        super(cause);
    }
}
