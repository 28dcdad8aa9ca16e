/*
 * Checked exception for class lookup failures and internal data creation failures, built from a
 * message, a cause, or both.
 */
package pl.com.obtalor.jpalio.lang.modules;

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
