/*
 * Contract for scheduling named tasks, optionally after a millisecond delay, and for rejecting
 * tasks.
 */
package pl.com.obtalor.jpalio.util.concurrent;

public interface AsynchronousService {
    void schedule(String taskName, AsynchronousTask task);

    void schedule(String taskName, AsynchronousTask task, long delayInMiliseconds);

    void reject(AsynchronousTask task);

}
