package torn.debug;

/**
 * Helpers for reporting failures.
 */
public class BugReport {
    private BugReport() {
    }

    /** The innermost cause of the throwable, or itself when it has none. */
    public static Throwable getSourceCause(Throwable throwable) {
        // Stops at a throwable that reports itself as its own cause, so that case ends instead of
        // looping.
        while (throwable.getCause() != null && throwable.getCause() != throwable)
            throwable = throwable.getCause();
        return throwable;
    }
}
