package torn.util;

/**
 * Something that holds resources or registrations until it is disposed of.
 */
public interface Disposable {
    /**
     * Disposables calls this once per add, the latest added first.
     */
    void dispose();
}
