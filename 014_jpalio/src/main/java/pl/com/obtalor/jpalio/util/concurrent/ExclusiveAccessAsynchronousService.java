/*
 * Decorates another asynchronous service so that tasks scheduled through one instance never run at
 * the same time. Each scheduled task is wrapped in a task that holds this instance's lock while
 * the original runs. The wrapper is then handed to the shared service, which still decides when
 * and where it runs.
 */
package pl.com.obtalor.jpalio.util.concurrent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExclusiveAccessAsynchronousService implements AsynchronousService {
    /**
     * One lock per wrapper instance. Tasks scheduled through different wrappers on the same shared
     * service do not exclude each other.
     */
    private final Lock writeLock = new ReentrantLock();
    private final AsynchronousService sharedAsynchronousService;

    public ExclusiveAccessAsynchronousService(AsynchronousService sharedAsynchronousService) {
        this.sharedAsynchronousService = sharedAsynchronousService;
    }

    @Override public void schedule(String taskName, final AsynchronousTask task) {
        sharedAsynchronousService.schedule(taskName, new AsynchronousTask() {
            @Override public void startAsynchronous(SynchronizationHandler sh) {
                // The lock is taken only when the shared service starts the task, not when it is
                // scheduled. The finally block releases it even if the task throws, so a failing
                // task cannot block later ones.
                writeLock.lock();
                try {
                    task.startAsynchronous(sh);
                } finally {
                    writeLock.unlock();
                }
            }
        });
    }

    /**
     * Same wrapping as the undelayed overload; the delay is passed to the shared service
     * unchanged.
     */
    @Override public void schedule(String taskName, final AsynchronousTask task, long delayInMiliseconds) {
        sharedAsynchronousService.schedule(taskName, new AsynchronousTask() {
            @Override public void startAsynchronous(SynchronizationHandler sh) {
                writeLock.lock();
                try {
                    task.startAsynchronous(sh);
                } finally {
                    writeLock.unlock();
                }
            }
        }, delayInMiliseconds);
    }

    /**
     * Forwards the given task as is, without wrapping it.
     */
    @Override public void reject(AsynchronousTask task) {
        sharedAsynchronousService.reject(task);
    }

}
