package torn.util;

/**
 * Turns a value into text.
 */
public interface Formatter {
    /**
     * The FormatHandlers implementations return null for a null value.
     */
    String format(Object object);
}
