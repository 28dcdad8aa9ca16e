/*
 * Callback given to asynchronous tasks for naming, synchronized actions and error logging.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface SynchronizationHandler {
    void setTask(String taskName);
    void synchronize(Runnable action);
    void logError(Exception e);
}
