/*
 * A unit of work that receives a synchronization handler when started.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface AsynchronousTask {
    void startAsynchronous(SynchronizationHandler sh);
}
