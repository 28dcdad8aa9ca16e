package torn.dynamic;

/**
 * Creates an object each time it is asked.
 */
public interface Factory {
    /**
     * The factories from Dynamic construct or call again on every request.
     */
    Object createObject();
}
