package torn.gui.event;

/**
 * Told of a throwable that an event handler let escape.
 */
public interface ExceptionHook {
    void unhandledException(Throwable e);
}
