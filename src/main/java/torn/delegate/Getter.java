package torn.delegate;

/**
 * Supplies a value each time it is asked.
 */
public interface Getter {
    /**
     * Nothing here rules out a null result.
     */
    Object get();
}
